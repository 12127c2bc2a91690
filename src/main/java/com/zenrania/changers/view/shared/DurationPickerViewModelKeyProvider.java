/*
 * get() and provideKey() both return the DurationPickerViewModel key string, passed through
 * checkNotNullFromProvides.
 */
package com.zenrania.changers.view.shared;

/**
 * Provides the key of DurationPickerViewModel.
 */
public final class DurationPickerViewModelKeyProvider implements dagger.internal.Factory<String> {
  public static String provideKey() {
    return dagger.internal.Preconditions.checkNotNullFromProvides(DurationPickerViewModelKey.viewModelKey());
  }

  public String get() { return provideKey(); }
}

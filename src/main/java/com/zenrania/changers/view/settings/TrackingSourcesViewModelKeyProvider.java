/*
 * get() and provideKey() both return the TrackingSourcesViewModel key string, passed through
 * checkNotNullFromProvides.
 */
package com.zenrania.changers.view.settings;

/**
 * Provides the key of TrackingSourcesViewModel.
 */
public final class TrackingSourcesViewModelKeyProvider implements dagger.internal.Factory<String> {
  public static String provideKey() {
    return dagger.internal.Preconditions.checkNotNullFromProvides(TrackingSourcesViewModelKey.viewModelKey());
  }

  public String get() { return provideKey(); }
}

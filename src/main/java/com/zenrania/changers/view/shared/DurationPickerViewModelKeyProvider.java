package com.zenrania.changers.view.shared;

/**
 * Provides the key of DurationPickerViewModel.
 */
public final class DurationPickerViewModelKeyProvider implements e.d.c_2<String> {
  public static String provideKey() {
    // This is static, so the key is available without an instance.
    return e.d.f_2.d(DurationPickerViewModelKey.viewModelKey());
  }
}

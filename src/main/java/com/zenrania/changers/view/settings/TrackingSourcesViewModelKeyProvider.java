package com.zenrania.changers.view.settings;

/**
 * Provides the key of TrackingSourcesViewModel.
 */
public final class TrackingSourcesViewModelKeyProvider implements e.d.c_2<String> {
  /**
   * This is static, so the key is available without an instance.
   */
  public static String provideKey() {
    return e.d.f_2.d(TrackingSourcesViewModelKey.viewModelKey());
  }
}

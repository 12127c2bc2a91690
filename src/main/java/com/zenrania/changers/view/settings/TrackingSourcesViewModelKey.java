package com.zenrania.changers.view.settings;

/**
 * Holds the key under which TrackingSourcesViewModel is registered.
 */
public final class TrackingSourcesViewModelKey {
  public static String viewModelKey() {
    // The string spells out the view model's package and class name. Moving or renaming that class
    // leaves this string unchanged.
    return "com.zenrania.changers.view.settings.TrackingSourcesViewModel";
  }
}

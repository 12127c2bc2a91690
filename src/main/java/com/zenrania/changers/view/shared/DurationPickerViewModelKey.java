package com.zenrania.changers.view.shared;

/**
 * Holds the key under which DurationPickerViewModel is registered.
 */
public final class DurationPickerViewModelKey {
  public static String viewModelKey() {
    // The string spells out the view model's package and class name. Moving or renaming that class
    // leaves it unchanged.
    return "com.zenrania.changers.view.shared.DurationPickerViewModel";
  }
}

/*
 * Holds the fully qualified home view model class name, used as a key.
 */
package com.zenrania.changers.view.home;

public final class HomeViewModelName {
  public static String viewModelClassName() {
    return "com.zenrania.changers.view.home.HomeViewModel";
  }
}

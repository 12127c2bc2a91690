package com.zenrania.changers.view.home;

public final class HomeViewModelKeyProvider implements e.d.c_2<String> {
  /**
   * The key is derived from the class name string, so it follows any change to that string.
   */
  public static String viewModelKey() {
    return e.d.f_2.d(HomeViewModelName.viewModelClassName());
  }
}

/*
 * Dagger factory that supplies the home view model's class name as a String key.
 */
package com.zenrania.changers.view.home;

public final class HomeViewModelKeyProvider implements dagger.internal.Factory<String> {
  public static String viewModelKey() {
    // The null check cannot fail here, because the supplier returns a fixed literal.
    return dagger.internal.Preconditions.checkNotNullFromProvides(HomeViewModelName.viewModelClassName());
  }

  public String get() { return viewModelKey(); }
}

/*
 * A factory for the banner view model key. get() returns key(), which null-checks the constant
 * string.
 */
package com.zenrania.changers.view.allianzworldrun;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AwrBannerViewModelKey implements Factory<String> {
  public static String key() {
    return Preconditions.checkNotNullFromProvides(AwrBannerKeys.viewModelKey());
  }

  public String get() { return key(); }
}

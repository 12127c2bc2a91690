/*
 * Supplies the constant class-name string used as the banner view model key.
 */
package com.zenrania.changers.view.allianzworldrun;

public final class AwrBannerKeys {
  public static String viewModelKey() {
    return "com.zenrania.changers.view.allianzworldrun.AwrBannerViewModel";
  }
}

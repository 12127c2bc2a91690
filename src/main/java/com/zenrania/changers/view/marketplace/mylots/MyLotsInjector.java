package com.zenrania.changers.view.marketplace.mylots;

/**
 * Contract for injecting a PurchasedLotteryActivity.
 */
public interface MyLotsInjector {
  void inject(PurchasedLotteryActivity purchasedLotteryActivity);
}

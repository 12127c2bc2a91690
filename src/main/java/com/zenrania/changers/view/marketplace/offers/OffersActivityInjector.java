package com.zenrania.changers.view.marketplace.offers;

/**
 * offers.BaseActivity casts its component to this type.
 */
public interface OffersActivityInjector {
  void inject(LotteryPurchaseConfirmationActivity lotteryPurchaseConfirmationActivity);
}

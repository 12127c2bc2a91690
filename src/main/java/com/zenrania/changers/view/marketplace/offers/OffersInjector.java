package com.zenrania.changers.view.marketplace.offers;

/**
 * BaseOfferActivity casts its component to this type.
 */
public interface OffersInjector {
  void inject(LotteryDetailsActivity lotteryDetailsActivity);
}

package com.zenrania.changers.view.marketplace.myvouchers;

/**
 * Contract for injecting a LotteryNotWonActivity.
 */
public interface MyVouchersFragmentInjector {
  void inject(LotteryNotWonActivity lotteryNotWonActivity);
}

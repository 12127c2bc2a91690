package com.zenrania.changers.view.marketplace.myvouchers;

/**
 * myvouchers.BaseActivity casts its component to this type.
 */
public interface MyVouchersActivityInjector {
  void inject(LotteryWonActivity lotteryWonActivity);
}

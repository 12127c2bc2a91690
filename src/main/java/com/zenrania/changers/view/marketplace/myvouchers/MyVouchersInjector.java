package com.zenrania.changers.view.marketplace.myvouchers;

/**
 * Contract for injecting a PurchasedVoucherActivity.
 */
public interface MyVouchersInjector {
  void inject(PurchasedVoucherActivity purchasedVoucherActivity);
}

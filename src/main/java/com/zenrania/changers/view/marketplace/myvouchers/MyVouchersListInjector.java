package com.zenrania.changers.view.marketplace.myvouchers;

/**
 * BaseMyVouchersView casts its component to this type.
 */
public interface MyVouchersListInjector {
  void inject(MyVouchersView myVouchersView);
}

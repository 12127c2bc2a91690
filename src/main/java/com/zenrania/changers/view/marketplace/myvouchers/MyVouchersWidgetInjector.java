package com.zenrania.changers.view.marketplace.myvouchers;

/**
 * MyVouchersBaseView casts its component to this type.
 */
public interface MyVouchersWidgetInjector {
  void inject(MyLotsView myLotsView);
}

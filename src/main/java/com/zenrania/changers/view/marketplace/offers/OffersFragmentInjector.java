package com.zenrania.changers.view.marketplace.offers;

/**
 * BaseMarketplaceActivity casts its component to this type.
 */
public interface OffersFragmentInjector {
  void inject(VoucherDetailsActivity voucherDetailsActivity);
}

package com.zenrania.changers.view.marketplace;

/**
 * MarketplaceBaseActivity casts its component to this type.
 */
public interface MarketplaceActivityInjector {
  void inject(MarketplaceActivity marketplaceActivity);
}

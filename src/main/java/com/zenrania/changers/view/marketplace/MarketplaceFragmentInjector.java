package com.zenrania.changers.view.marketplace;

/**
 * Contract for injecting a MarketplaceFragment.
 */
public interface MarketplaceFragmentInjector {
  void inject(MarketplaceFragment marketplaceFragment);
}

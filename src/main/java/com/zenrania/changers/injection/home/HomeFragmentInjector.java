package com.zenrania.changers.injection.home;

/**
 * Entry point that fills the injected members of a CashDonationFragment.
 */
public interface HomeFragmentInjector {

    void inject(CashDonationFragment cashDonationFragment);
}

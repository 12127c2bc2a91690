package com.zenrania.changers.presentation.onboarding;

/**
 * Entry point that fills the injected members of an EnableSolvaRenActivityFragment.
 */
public interface EnableSolvaRenFragmentInjector {

    void inject(EnableSolvaRenActivityFragment enableSolvaRenActivityFragment);
}

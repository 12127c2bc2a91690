package com.zenrania.changers.presentation.onboarding;

/**
 * Entry point that fills the injected members of an EnableSolvaRenActivity.
 */
public interface EnableSolvaRenActivityInjector {

    void inject(EnableSolvaRenActivity enableSolvaRenActivity);
}

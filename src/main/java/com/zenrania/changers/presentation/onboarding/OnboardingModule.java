/*
 * Singleton module whose providePresenter returns a fresh NoOpFlavorInitializer as the
 * OnboardingInjector on every call.
 */
package com.zenrania.changers.presentation.onboarding;

public final class OnboardingModule {
    public static final OnboardingModule INSTANCE = new OnboardingModule();

    private OnboardingModule() {
    }

    public final OnboardingInjector providePresenter() {
        return new NoOpFlavorInitializer();
    }
}

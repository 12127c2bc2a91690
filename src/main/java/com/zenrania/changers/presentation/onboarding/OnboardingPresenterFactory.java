package com.zenrania.changers.presentation.onboarding;

public final class OnboardingPresenterFactory implements e.d.c_2<OnboardingInjector> {

    /**
     * The value comes from providePresenter on the module singleton.
     */
    public static OnboardingInjector createPresenter() {
        return e.d.f_2.d(OnboardingModule.INSTANCE.providePresenter());
    }
}

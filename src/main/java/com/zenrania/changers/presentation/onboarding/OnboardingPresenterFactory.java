/*
 * Dagger factory for OnboardingInjector: get and createPresenter both take the result from
 * OnboardingModule.INSTANCE and throw NullPointerException if it is null.
 */
package com.zenrania.changers.presentation.onboarding;

public final class OnboardingPresenterFactory implements dagger.internal.Factory<OnboardingInjector> {

    public static OnboardingInjector createPresenter() {
        return dagger.internal.Preconditions.checkNotNullFromProvides(OnboardingModule.INSTANCE.providePresenter());
    }

    public OnboardingInjector get() { return createPresenter(); }
}

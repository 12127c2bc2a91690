package com.zenrania.changers.presentation.onboarding;

public final class SplashActivityAutoMembersInjector implements e.b_2<SplashActivityAuto> {
    public static void injectPresenter(SplashActivityAuto instance, OnboardingInjector initializer) {
        // Overwrites any earlier initializer, with no null check.
        instance.flavorInitializer = initializer;
    }
}

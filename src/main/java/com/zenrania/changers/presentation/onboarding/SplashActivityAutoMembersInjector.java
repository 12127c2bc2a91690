/*
 * The static setter stores an OnboardingInjector in a SplashActivityAuto's flavorInitializer
 * field; because it writes the field directly, that field cannot be private.
 */
package com.zenrania.changers.presentation.onboarding;

public final class SplashActivityAutoMembersInjector implements dagger.MembersInjector<SplashActivityAuto> {
    public static void injectPresenter(SplashActivityAuto instance, OnboardingInjector initializer) {
        instance.flavorInitializer = initializer;
    }

    public void injectMembers(SplashActivityAuto instance) { throw new UnsupportedOperationException(); }
}

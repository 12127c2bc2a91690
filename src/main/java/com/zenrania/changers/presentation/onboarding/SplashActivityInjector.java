/*
 * Implemented by the generated component; SplashActivityAutoBase calls inject with a
 * SplashActivityAuto.
 */
package com.zenrania.changers.presentation.onboarding;

public interface SplashActivityInjector {

    void inject(SplashActivityAuto splashActivity);
}

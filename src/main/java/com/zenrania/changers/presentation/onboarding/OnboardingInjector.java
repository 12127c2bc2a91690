/*
 * Abstract hook that acts on a TrackingBaseActivity; OnboardingModule supplies the
 * NoOpFlavorInitializer implementation.
 */
package com.zenrania.changers.presentation.onboarding;

import com.zenrania.changers.base2.TrackingBaseActivity;

public abstract class OnboardingInjector {

    public abstract void inject(TrackingBaseActivity test);
}

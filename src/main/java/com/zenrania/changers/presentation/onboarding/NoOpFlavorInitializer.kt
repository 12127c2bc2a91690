/*
 * Supplies an onboarding injector whose inject does nothing for any activity.
 */
package com.zenrania.changers.presentation.onboarding

import com.zenrania.changers.base2.TrackingBaseActivity

class NoOpFlavorInitializer : OnboardingInjector() {
    override fun inject(baseActivity: TrackingBaseActivity) = Unit
}

/*
 * When the stored company name is blank, getState inserts the passphrase screen directly after the
 * splash screen and then returns the state built by PresenterHolder. Subclasses inherit this step.
 */
package com.zenrania.changers.presentation.onboarding.flow

import com.zenrania.changers.app.App
import com.zenrania.changers.presentation.onboarding.PassphraseActivity
import com.zenrania.commonclient.onboarding.ActivityTarget
import com.zenrania.commonclient.onboarding.Onboarding
import com.zenrania.commonclient.onboarding.OnboardingScreen

abstract class OnboardingRoutes : PresenterHolder() {
    override fun getState(): Onboarding {
        // isBlank is also true for a whitespace-only name, so that case adds the screen too.
        if (App.prefs.companyName.isBlank()) {
            getPresenter().insertScreenAfter(
                ActivityTarget.SPLASH.getName(),
                OnboardingScreen(
                    PassphraseActivity.tag,
                    PassphraseActivity::createIntent
                )
            )
        }
        return super.getState()
    }
}

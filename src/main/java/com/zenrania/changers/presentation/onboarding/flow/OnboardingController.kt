/*
 * Chooses the next onboarding screen and returns the Intent that opens it. routeTable holds the
 * ordered screens and navigation rules and is rebuilt by reset. nextFrom uses an explicit skip
 * target when one is given. Otherwise the first rule that accepts the move builds the intent. If
 * none does, the screen after the current one in the list is used. Reaching HOME marks the user as
 * onboarded in App.prefs.
 */
package com.zenrania.changers.presentation.onboarding.flow

import android.content.Context
import android.content.Intent
import com.zenrania.changers.app.App
import com.zenrania.commonclient.format.ChangersLogger
import com.zenrania.commonclient.onboarding.ActivityLauncher
import com.zenrania.commonclient.onboarding.ActivityTarget
import com.zenrania.commonclient.onboarding.OnboardingNavigator as Navigator
import com.zenrania.commonclient.onboarding.Onboarding
import com.zenrania.commonclient.onboarding.OnboardingScreen
import com.zenrania.commonclient.onboarding.UserInput

object OnboardingController : Navigator {
    /**
     * Built when the object is first used, and only reset replaces it.
     */
    private var routeTable: Onboarding = DefaultPresenterHolder().getState()

    override fun nextFrom(
        context: Context,
        screen: ActivityLauncher,
        userInput: UserInput
    ): Intent {
        val currentPresenter = routeTable
        val nextScreen: OnboardingScreen = if (userInput.getSkipTo().isBlank()) {
            var isRuleSatisfied = false
            for (rule in currentPresenter.rules) {
                // Rules are tried in list order. The first satisfied rule wins, and its intent
                // returns before the HOME check below, so setOnboarded is not called on that path.
                isRuleSatisfied = rule.canNavigate(screen, userInput)
                ChangersLogger.logMessage(
                    "OnboardingController", "Rule: $rule | satisfied: $isRuleSatisfied"
                )
                if (isRuleSatisfied) return rule.buildIntent(context, userInput)
            }
            val routes = currentPresenter.screens
            // With screens [SPLASH, PASSPHRASE, HOME], PASSPHRASE (index 1) gives HOME. HOME
            // (index 2) gives nextIndex 3, which is outside 0 until 3, so last() again gives HOME.
            // An unknown tag gives index -1, so nextIndex 0 gives SPLASH. An empty list makes
            // last() throw.
            val index = routes.indexOfFirst { it.tag == screen.tag }
            val nextIndex = index + 1
            val count = currentPresenter.screens.count()
            if (nextIndex in 0 until count) {
                routes[nextIndex]
            } else {
                routes.last()
            }
        } else {
            findRoute(userInput.getSkipTo())
        }

        ChangersLogger.logMessage("OnboardingController", "Next Screen ${nextScreen.tag}")
        if (nextScreen.tag == ActivityTarget.HOME.getName()) {
            App.prefs.setOnboarded(true)
        }
        return nextScreen.makeIntent(context)
    }

    fun nextFrom(context: Context, screen: ActivityLauncher): Intent = nextFrom(context, screen, UserInput())

    /**
     * first throws NoSuchElementException when no screen has the tag, both here and on the skip
     * path of nextFrom.
     */
    fun findRoute(tag: String): OnboardingScreen =
        routeTable.screens.first { it.tag == tag }

    fun intentForTag(context: Context, tag: String): Intent =
        findRoute(tag).makeIntent(context)

    fun reset() {
        routeTable = DefaultPresenterHolder().getState()
    }

}

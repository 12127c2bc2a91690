/*
 * Builds the onboarding sequence by registering screens and navigation rules on an
 * Onboarding.Builder while the object is constructed. Each OnboardingScreen pairs a tag from
 * ActivityTarget with a factory that makes its Intent. The init block adds screens in order,
 * choosing some by build flag, brand flavor and the SystemStatusReader's answers. Those answers
 * are read once, at construction. Each SystemStatusAwareRule combines the same reader with a
 * predicate over the current screen's tag and a factory for the Intent to go to instead, and
 * several of these factories look routes up through OnboardingController.
 */
package com.zenrania.changers.presentation.onboarding.flow

import android.content.Context
import android.content.Intent
import com.zenrania.changers.BuildConfig
import com.zenrania.changers.presentation.onboarding.EnableSolvaRenActivity
import com.zenrania.changers.presentation.onboarding.SplashActivityAuto
import com.zenrania.changers.shared.BrandFlavor
import com.zenrania.changers.view.challenge.ChallengeSettingsActivity
import com.zenrania.changers.view.home.HomeActivity
import com.zenrania.changers.view.kudos.OrganisationDetailsActivity
import com.zenrania.changers.view.login.LoginActivity
import com.zenrania.changers.view.onboarding.AllSetUpActivity
import com.zenrania.changers.view.onboarding.CarpoolingPromptActivity
import com.zenrania.changers.view.settings.CarpoolingActivity
import com.zenrania.changers.view.settings.FuelTypeActivity
import com.zenrania.changers.view.stepcounter.GoogleFitPromptActivity
import com.zenrania.changers.view.stepcounter.StepCounterPromptActivity
import com.zenrania.commonclient.onboarding.ActivityLauncher
import com.zenrania.commonclient.onboarding.ActivityTarget
import com.zenrania.commonclient.onboarding.Onboarding
import com.zenrania.commonclient.onboarding.OnboardingScreen
import com.zenrania.commonclient.onboarding.Rule
import com.zenrania.commonclient.onboarding.SystemStatusAwareRule
import com.zenrania.commonclient.onboarding.UserInput
import com.zenrania.commonclient.core.status.SystemStatusReader

/**
 * statusReader is queried in init to decide which screens exist, and the same instance is handed
 * to every status-aware rule along with its predicate.
 */
class OnboardingFlow(private val statusReader: SystemStatusReader) : Onboarding.Builder() {

    /**
     * Rules and predicates match screens by these tag strings, so each tag must stay equal to the
     * ActivityTarget name the predicates compare against.
     */
    private val homeScreen = OnboardingScreen(
        ActivityTarget.HOME.getName(),
        HomeIntent::createIntent
    )

    private val loginScreen = OnboardingScreen(
        ActivityTarget.LOGIN.getName(),
        LoginIntent::createIntent
    )

    /**
     * Unlike the other screens this one is not private; the carpooling prompt rule uses it both to
     * build its intent and as the anchor for skipping past it.
     */
    val carpoolingScreen = OnboardingScreen(
        ActivityTarget.CAR_POOLING.getName(),
        CarpoolingIntent::createIntent
    )

    private val challengeSettingsScreen = OnboardingScreen(
        ActivityTarget.CHALLENGE_SETTINGS.getName(),
        ChallengeSettingsIntent::createIntent
    )

    private val googleFitScreen = OnboardingScreen(
        ActivityTarget.GOOGLE_FIT.getName(),
        GoogleFitPromptIntent::createIntent
    )

    private val solvaRenScreen = OnboardingScreen(
        ActivityTarget.MOTION_TAG.getName(),
        SolvaRenIntent::createIntent
    )

    private val fuelTypeScreen = OnboardingScreen(
        ActivityTarget.FUEL_TYPE.getName(),
        FuelTypeIntent::createIntent
    )

    private val carpoolingPromptScreen = OnboardingScreen(
        ActivityTarget.CAR_POOLING_PROMPT.getName(),
        CarpoolingPromptIntent::createIntent
    )

    private val allSetUpScreen = OnboardingScreen(
        ActivityTarget.ALL_SET_UP.getName(),
        AllSetUpIntent::createIntent
    )

    // A positive answer on the carpooling prompt opens the carpooling settings, a negative one skips past them.
    private val carpoolingPromptRule = object : Rule {
        // True only on the carpooling prompt screen and only for the button values "positive" or
        // "negative"; any other button, or any other screen, yields false.
        override fun canNavigate(screen: ActivityLauncher, userInput: UserInput): Boolean = (
                screen.tag == ActivityTarget.CAR_POOLING_PROMPT.getName() && userInput.getButton() == "positive"
                        ||
                        screen.tag == ActivityTarget.CAR_POOLING_PROMPT.getName() && userInput.getButton() == "negative")

        // Because canNavigate admits only two button values, the else branch in practice handles
        // "negative", asking OnboardingController for whatever follows the carpooling screen
        // rather than opening it.
        override fun buildIntent(context: Context, userInput: UserInput): Intent {
            if (userInput.getButton() == "positive") {
                return carpoolingScreen.makeIntent(context)
            } else {
                return OnboardingController.nextFrom(
                    context,
                    carpoolingScreen
                )
            }
        }
    }


    private val loginRegisterRule = SystemStatusAwareRule(
        statusReader,
        LoginOrRegisterPredicate::matches,
        HomeFallbackIntent::createIntent
    )

    private val splashOnboardedRule = SystemStatusAwareRule(
        statusReader,
        OnboardedSplashPredicate::matches,
        HomeFromSplashIntent::createIntent
    )

    private val splashNewUserLoginRule = SystemStatusAwareRule(
        statusReader,
        NewUserSplashPredicate::matches,
        LoginFallbackIntent::createIntent
    )

    private val splashOnboardedLoginRule = SystemStatusAwareRule(
        statusReader,
        SplashLoginPredicate::matches,
        LoginFromSplashIntent::createIntent
    )

    init {
        addScreen(
            OnboardingScreen(
                ActivityTarget.SPLASH.getName(),
                SplashActivityIntent::createIntent
            )
        )

        addScreen(
            OnboardingScreen(
                ActivityTarget.REGISTER.getName(),
                RegisterActivityIntent::createIntent
            )
        )
        addScreen(loginScreen)

        // Both conditions are needed: a build without organisation support never shows challenge
        // settings, even for a user whose status reports an organisation.
        if(BuildConfig.SUPPORTS_ORGANISATIONS && statusReader.belongsToOrganisation()) {
            addScreen(challengeSettingsScreen)
        }

        val brand = BrandFlavor
        if (!brand.isCompactFlavor()) {
            addScreen(allSetUpScreen)
        }

        // This runs after the all-set-up screen may have been added, since the insertion is keyed
        // to that screen's tag; in the compact flavor the all-set-up screen is never added. The
        // tag here is a literal string, not an ActivityTarget constant.
        if (statusReader.needsOrganisationDetails()) {
            insertScreenAfter(
                ActivityTarget.ALL_SET_UP.getName(),
                OnboardingScreen(
                    "ORGANISATION_DETAILS",
                    OrganisationDetailsIntent::createIntent
                )
            )
        }

        when {
            // The first matching branch wins. When tracking is not yet set up and both Google Fit
            // and a step counter are available, only the Google Fit prompt is added. When tracking
            // is already set up, or neither source is available, no step screen is added.
            !statusReader.isStepTrackingSetUp() && statusReader.isGoogleFitAvailable() -> addScreen(googleFitScreen)

            !statusReader.isStepTrackingSetUp() && statusReader.isStepCounterAvailable() -> {
                addScreen(
                    OnboardingScreen(
                        ActivityTarget.STEP_COUNTER.getName(),
                        StepCounterPromptIntent::createIntent
                    )
                )
            }
        }

        // For the three listed flavors, the SolvaRen screen appears only while it is not yet
        // enabled; other flavors never get it.
        if (brand.isSolvaRenFlavor() || brand.isTripTrackingFlavor() || brand.isCompactFlavor()) {
            if (!statusReader.isSolvaRenEnabled()) {
                addScreen(solvaRenScreen)
            }
        }

        // Home is added after every other addScreen call in this block.
        addScreen(homeScreen)

        // The three splash predicates split on login and onboarding state and cannot both hold.
        // Logged in with onboarding complete goes home. Logged out with onboarding complete goes
        // to the screen after login. Logged in with onboarding incomplete opens login. Logged out
        // with onboarding incomplete matches none of them.
        addRule(splashOnboardedRule)
        addRule(splashNewUserLoginRule)
        addRule(splashOnboardedLoginRule)
        addRule(loginRegisterRule)
    }

    private object SplashActivityIntent {
        fun createIntent(context: Context): Intent = SplashActivityAuto.createIntent(context)
    }

    private object RegisterActivityIntent {
        /**
         * Register reuses LoginActivity, differing from LoginIntent only in the boolean passed
         * (true here, false there).
         */
        fun createIntent(context: Context): Intent = LoginActivity.newIntentWithoutEmail(context, true)
    }

    private object OrganisationDetailsIntent {
        fun createIntent(context: Context): Intent = OrganisationDetailsActivity.intentFor(context)
    }

    private object StepCounterPromptIntent {
        fun createIntent(context: Context): Intent = StepCounterPromptActivity.createIntent(context)
    }

    private object AllSetUpIntent {
        fun createIntent(context: Context): Intent = AllSetUpActivity.createIntent(context)
    }

    private object LoginOrRegisterPredicate {
        /**
         * Leaving login or register while already logged in redirects to home through
         * HomeFallbackIntent.
         */
        fun matches(screen: ActivityLauncher, statusReader: SystemStatusReader): Boolean = (
                screen.tag == ActivityTarget.LOGIN.getName() || screen.tag == ActivityTarget.REGISTER.getName()
                ) && statusReader.isLoggedIn()
    }

    private object NewUserSplashPredicate {
        /**
         * Matches a logged-out user who has completed onboarding.
         */
        fun matches(screen: ActivityLauncher, statusReader: SystemStatusReader): Boolean =
            screen.tag == ActivityTarget.SPLASH.getName() && !statusReader.isLoggedIn() && statusReader.isOnboardingComplete()

    }

    private object OnboardedSplashPredicate {
        /**
         * Matches a logged-in user who has completed onboarding; such a user goes straight to
         * home.
         */
        fun matches(screen: ActivityLauncher, statusReader: SystemStatusReader): Boolean =
            screen.tag == ActivityTarget.SPLASH.getName() && statusReader.isLoggedIn() && statusReader.isOnboardingComplete()
    }

    private object SplashLoginPredicate {
        /**
         * Matches a logged-in user who has not completed onboarding.
         */
        fun matches(screen: ActivityLauncher, statusReader: SystemStatusReader): Boolean =
            screen.tag == ActivityTarget.SPLASH.getName() && statusReader.isLoggedIn() && !statusReader.isOnboardingComplete()
    }

    private object HomeFallbackIntent {
        /**
         * Resolves home by tag through OnboardingController instead of using homeScreen directly.
         */
        fun createIntent(context: Context, userInput: UserInput): Intent =
            OnboardingController.intentForTag(context, ActivityTarget.HOME.getName())
    }

    private object HomeFromSplashIntent {
        /**
         * Looks the home route up by tag and invokes its makeIntent.
         */
        fun createIntent(context: Context, userInput: UserInput): Intent =
            OnboardingController.findRoute(ActivityTarget.HOME.getName())
                .makeIntent.invoke(context)
    }

    private object LoginFallbackIntent {
        /**
         * Returns the intent for whatever follows the login route, so the login screen itself is
         * passed over.
         */
        fun createIntent(context: Context, userInput: UserInput): Intent = OnboardingController.nextFrom(
            context,
            OnboardingController.findRoute(ActivityTarget.LOGIN.getName())
        )
    }

    private object LoginFromSplashIntent {
        /**
         * Unlike LoginFallbackIntent, this opens the login screen itself rather than the one after
         * it.
         */
        fun createIntent(context: Context, userInput: UserInput): Intent =
            OnboardingController.findRoute(ActivityTarget.LOGIN.getName())
                .makeIntent.invoke(context)
    }

    private object LoginIntent {
        fun createIntent(context: Context): Intent = LoginActivity.newIntentWithoutEmail(context, false)
    }

    private object HomeIntent {
        fun createIntent(context: Context): Intent = HomeActivity.newIntent(context, false)
    }
    private object SolvaRenIntent {
        fun createIntent(context: Context): Intent = EnableSolvaRenActivity.createIntent(context)
    }

    private object CarpoolingIntent {
        /**
         * Carpooling and fuel type both pass true to their activity factories, whereas HomeIntent
         * passes false.
         */
        fun createIntent(context: Context): Intent = CarpoolingActivity.createIntent(context, true)
    }

    private object FuelTypeIntent {
        fun createIntent(context: Context): Intent = FuelTypeActivity.createIntent(context, true)
    }

    private object GoogleFitPromptIntent {
        fun createIntent(context: Context): Intent = GoogleFitPromptActivity.createIntent(context)
    }

    private object CarpoolingPromptIntent {
        fun createIntent(context: Context): Intent = CarpoolingPromptActivity.createIntent(context)
    }

    private object ChallengeSettingsIntent {
        fun createIntent(context: Context): Intent = ChallengeSettingsActivity.newIntent(context)
    }
}

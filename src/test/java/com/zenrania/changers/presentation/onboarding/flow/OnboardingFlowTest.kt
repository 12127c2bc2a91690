/*
 * Checks OnboardingController's routing and OnboardingFlow's choice of step prompt without
 * launching any screen. nextAfter asks the controller for the intent that follows a given launcher
 * and compares class names. addAccount and the After hook change AccountManager and the onboarded
 * pref and then reset the controller, so the next nextFrom sees the changed state. The Device fake
 * hands OnboardingFlow a fixed SystemStatusReader, so the step prompts can be checked for each
 * sensor combination.
 */
package com.zenrania.changers.presentation.onboarding.flow

import android.accounts.Account
import android.accounts.AccountManager
import com.zenrania.changers.app.App
import com.zenrania.changers.presentation.login.AccountAuthenticator
import com.zenrania.changers.presentation.onboarding.SplashActivityAuto
import com.zenrania.changers.view.home.HomeActivity
import com.zenrania.changers.view.login.LoginActivity
import com.zenrania.commonclient.core.status.SystemStatusReader
import com.zenrania.commonclient.onboarding.ActivityTarget
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The onboarding flow's branch rules: where login and splash lead for each account/onboarding state, and which step prompt is asked. */
@RunWith(RobolectricTestRunner::class)
class OnboardingFlowTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun forget() {
        AccountAuthenticator.removeAllAccounts()
        App.prefs.setOnboarded(false)
        // The reset comes after accounts and the flag are cleared, so nothing decided from this
        // test's state remains.
        OnboardingController.reset()
    }

    private fun addAccount() {
        AccountManager.get(app).addAccountExplicitly(Account("ann@example.org", "com.zenrania.changers.allianz"), "Secret123", null)
        // Reset after adding the account, so the controller keeps no route decided before the
        // account existed.
        OnboardingController.reset()
    }

    private fun nextAfter(screen: com.zenrania.commonclient.onboarding.ActivityLauncher) =
        OnboardingController.nextFrom(app, screen).component!!.className

    @Test
    fun afterLoginOnlyAnOnboardedUserGoesHome() {
        addAccount()
        // An account without the onboarded flag does not lead straight home from login.
        assertNotEquals(HomeActivity::class.java.name, nextAfter(LoginActivity))
        // Asking for the route only reads the flag; nextFrom left it false.
        assertFalse(App.prefs.isOnboarded)

        App.prefs.setOnboarded(true)
        assertEquals(HomeActivity::class.java.name, nextAfter(LoginActivity))
    }

    @Test
    fun splashResumesAfterLoginForAnAccountAndSendsAnOnboardedUserWithoutOneToLogin() {
        addAccount()
        // With an account, the splash leads where the route registered for the login target leads,
        // resuming the flow after login instead of asking to log in again.
        assertEquals(nextAfter(OnboardingController.findRoute(ActivityTarget.LOGIN.getName())), nextAfter(SplashActivityAuto))
        assertNotEquals(LoginActivity::class.java.name, nextAfter(SplashActivityAuto))

        AccountAuthenticator.removeAllAccounts()
        App.prefs.setOnboarded(true)
        // The controller must be reset again after the account is removed and the flag is set, or
        // it would route on the earlier state.
        OnboardingController.reset()
        assertEquals(LoginActivity::class.java.name, nextAfter(SplashActivityAuto))
    }

    private class Device(val googleFit: Boolean, val stepCounter: Boolean, val stepsTracked: Boolean) : SystemStatusReader {
        override fun isLoggedIn() = false
        override fun isOnboardingComplete() = true
        override fun isStepTrackingSetUp() = stepsTracked
        override fun belongsToOrganisation() = false
        override fun needsOrganisationDetails() = false
        override fun isGoogleFitAvailable() = googleFit
        override fun isStepCounterAvailable() = stepCounter
        override fun isSolvaRenEnabled() = true
    }

    /**
     * Keeps only the two step prompts, in route order, so the lists below check order as well as
     * presence.
     */
    private fun stepPrompts(device: Device) = OnboardingFlow(device).build().screens.map { it.tag }
        .filter { it == ActivityTarget.GOOGLE_FIT.getName() || it == ActivityTarget.STEP_COUNTER.getName() }

    @Test
    fun googleFitIsAskedBeforeTheStepCounterAndNeitherOnceStepsAreTracked() {
        assertEquals(listOf(ActivityTarget.GOOGLE_FIT.getName()), stepPrompts(Device(googleFit = true, stepCounter = true, stepsTracked = false)))
        assertEquals(listOf(ActivityTarget.STEP_COUNTER.getName()), stepPrompts(Device(googleFit = false, stepCounter = true, stepsTracked = false)))
        // Once steps are tracked, neither prompt is built, even though both sources are available.
        assertEquals(emptyList<String>(), stepPrompts(Device(googleFit = true, stepCounter = true, stepsTracked = true)))
    }
}

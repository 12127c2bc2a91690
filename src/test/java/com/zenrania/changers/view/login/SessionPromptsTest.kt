/*
 * Checks the two prompt activities that end a session. Opening either prompt must wipe the stored
 * account, the cached token and the onboarding flag. Its button must then finish the prompt and
 * start the splash activity. Setup fakes a logged-in user: it adds an AccountManager account
 * holding a token, writes the same token to AuthTokenCache and marks onboarding finished. Teardown
 * resets each of these.
 */
package com.zenrania.changers.view.login

import android.accounts.Account
import android.accounts.AccountManager
import android.app.Activity
import android.os.Looper
import android.view.View
import com.zenrania.changers.R
import com.zenrania.changers.app.App
import com.zenrania.changers.auth.AuthTokenCache
import com.zenrania.changers.presentation.login.AccountAuthenticator
import com.zenrania.changers.presentation.onboarding.SplashActivityAuto
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The prompts SessionManager.logout opens (LoggedOutPromptActivity after a forced logout,
 * AccountDeletedPromptActivity after a deletion): each clears the session when it opens, and its
 * button starts the way back in (this brand: the start screen, i.e. the passphrase).
 */
@RunWith(RobolectricTestRunner::class)
class SessionPromptsTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun loggedIn() {
        val account = Account("ann@example.org", "com.zenrania.changers.allianz")
        AccountManager.get(app).addAccountExplicitly(account, "Secret123", null)
        AccountManager.get(app).setAuthToken(account, "Full access", "token-1")
        // The cache holds the same token as the account, so both stores agree that a user is
        // logged in before the prompt opens.
        AuthTokenCache.write("token-1")
        App.prefs.isOnboardingFinished = true
    }

    @After
    fun forget() {
        // Runs even when a test fails before the prompt clears anything, so the next test does not
        // start with a leftover login.
        AccountAuthenticator.removeAllAccounts()
        AuthTokenCache.write("")
        App.prefs.isOnboardingFinished = false
        // Clearing the session marks the token invalid in App.prefs, which outlives this test's App.
        App.prefs.isAuthenticationTokenInvalid = false
    }

    /**
     * setup takes the activity through create, start and resume. Idling afterwards lets anything
     * the prompt posts while opening run before the assertions.
     */
    private fun open(activity: Class<out Activity>): Activity =
        Robolectric.buildActivity(activity).setup().get().also { shadowOf(Looper.getMainLooper()).idle() }

    /**
     * Clicks the button and requires the prompt to be finishing. It returns the class name of the
     * activity the click started, and throws if nothing was started.
     */
    private fun Activity.pressAndFollow(id: Int): String {
        findViewById<View>(id).performClick()
        assertTrue(isFinishing)
        return shadowOf(this).nextStartedActivity.component!!.className
    }

    /**
     * The cleared cache must read as an empty string, not null, which is the same value forget
     * writes.
     */
    private fun assertSessionCleared() {
        assertNull(AccountAuthenticator.getAccount(app))
        assertEquals("", AuthTokenCache.read())
        assertFalse(App.prefs.isOnboardingFinished)
    }

    @Test
    fun loggedOutPromptClearsTheSessionAndSignsInAgainFromTheStart() {
        val prompt = open(LoggedOutPromptActivity::class.java)

        assertSessionCleared()
        // The logged-out prompt hides its register button, so sign-in is the only way offered.
        assertEquals(View.GONE, prompt.findViewById<View>(R.id.prompt_loggedout_btn_register).visibility)
        assertEquals(SplashActivityAuto::class.java.name, prompt.pressAndFollow(R.id.prompt_loggedout_btn_sign_in))
    }

    @Test
    fun accountDeletedPromptClearsTheSessionAndRegistersAgainFromTheStart() {
        val prompt = open(AccountDeletedPromptActivity::class.java)

        assertSessionCleared()
        assertEquals(SplashActivityAuto::class.java.name, prompt.pressAndFollow(R.id.prompt_accountdeleted_btn_register))
    }
}

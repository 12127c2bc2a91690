/*
 * Tests logout from the profile screen under Robolectric, against a server that ClassBackend
 * starts once for the class. The test logs a user in the way the login screen leaves it: an
 * account, its token and the cached token. It then starts the app at the launcher's splash and
 * follows the redirect to Home, waiting until Beams has stored the user id. Next it opens the
 * profile, confirms logout in the dialog, and checks that the logged-out prompt starts and the
 * server session, account, cached token and Beams user are all gone. forgetUser resets the device
 * state after each test.
 */
package com.zenrania.changers.view.profile

import android.accounts.Account
import android.accounts.AccountManager
import android.content.Context
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import com.zenrania.changers.allianz.R
import com.zenrania.changers.app.App
import com.zenrania.changers.auth.AuthTokenCache
import com.zenrania.changers.presentation.onboarding.SplashActivityAuto
import com.zenrania.changers.data.web.shared.ServerConfig
import com.zenrania.changers.data.web.shared.WebClientBuilder
import com.zenrania.changers.data.web.user.IUserApi
import com.zenrania.changers.presentation.login.AccountAuthenticator
import com.zenrania.changers.view.community.CommunityBackend.Companion.idleUntil
import com.zenrania.changers.view.home.HomeActivity
import com.zenrania.changers.view.login.LoggedOutPromptActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import com.zenrania.changers.view.community.ClassBackend

/** Logging out from the profile screen: the session ends on the server and on the device. */
@RunWith(RobolectricTestRunner::class)
class ProfileLogoutTest {
    private val app get() = RuntimeEnvironment.getApplication()

    companion object {
        @JvmStatic @BeforeClass fun start() = ClassBackend.start()
        @JvmStatic @AfterClass fun stop() = ClassBackend.stop()
    }

    @After
    fun forgetUser() {
        // Clears everything a login leaves on the device, so the next test starts logged out even
        // when this one fails halfway.
        AccountAuthenticator.removeAllAccounts()
        AuthTokenCache.write("")
        // Resets the onboarded flag that the test sets to true.
        App.prefs.setOnboarded(false)
        // Logout marks the token invalid in App.prefs, which outlives this test's App (a login resets it in the new one's).
        App.prefs.isAuthenticationTokenInvalid = false
    }

    /**
     * Reads the user id from Beams' shared preferences file. It is null while no user is bound.
     */
    private fun beamsUser() = app.getSharedPreferences("com.pusher.pushnotifications", Context.MODE_PRIVATE)
        .getString("userId", null)

    /** A user logged in as the login screen leaves it: the account with its token. */
    private fun logIn(email: String): String {
        val api = WebClientBuilder(ServerConfig.url("https://api.service.example/api/")).createRetrofit(app)
            .create(IUserApi::class.java)
        // The response is not checked. If the user was not created, the login below fails on its
        // !! chain.
        api.createUser(IUserApi.CreateUserRequestData("Finn", "Moss", email, "Secret123", "", null, false, "")).execute()
        val token = api.logUserIn(IUserApi.LogUserInRequestData(email, "Secret123", null)).execute().body()!!.data!!.token!!
        // The account carries the password and a token of type "Full access", so the device holds
        // a complete login.
        val account = Account(email, "com.zenrania.changers.allianz")
        AccountManager.get(app).addAccountExplicitly(account, "Secret123", null)
        AccountManager.get(app).setAuthToken(account, "Full access", token)
        AuthTokenCache.write(token)
        // The token is returned so the test can look up this session's user on the server.
        return token
    }

    @Test
    fun loggingOutEndsTheSessionAndReturnsToTheStart() {
        val token = logIn("finn@example.org")
        // Set so the start-up flow treats the user as past onboarding; forgetUser sets it back to
        // false.
        App.prefs.setOnboarded(true)
        // The program's start: the launcher's splash sends a logged-in user to Home, whose profile load binds Beams.
        Robolectric.buildActivity(SplashActivityAuto::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup()
        // Peeking leaves the Home intent queued. nextStartedActivity then consumes it, and the
        // same intent is used to build Home.
        idleUntil { shadowOf(app).peekNextStartedActivity()?.component?.className == HomeActivity::class.java.name }
        Robolectric.buildActivity(HomeActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        idleUntil { beamsUser() != null }
        // Beams must be bound to the server's id for the token's user, so the later null check
        // shows that logout really unbound it.
        assertEquals(ClassBackend.server.state().userOf(token)["id"].asString, beamsUser())

        val profile = Robolectric.buildActivity(ProfileActivity::class.java, ProfileActivity.createIntent(app)).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        profile.findViewById<View>(R.id.profileFragment_logout).performClick()
        // Idling lets the logout click show its confirmation dialog before the positive button is
        // pressed.
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog)
            .getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        // The prompt activity starts only after the logout has run its course.
        idleUntil { shadowOf(app).peekNextStartedActivity()?.component?.className == LoggedOutPromptActivity::class.java.name }
        assertEquals(LoggedOutPromptActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        // The server no longer maps the token to any user, so the session ended on the server side
        // as well.
        assertNull(ClassBackend.server.state().userOf(token))
        assertNull(AccountAuthenticator.getAccount(app))
        // An empty string is what the cache holds after logout.
        assertEquals("", AuthTokenCache.load())
        assertNull(beamsUser())
    }
}

/*
 * Exercises LoginActivity's register and log-in forms against a BackendServer started on a free
 * port. The server's URL is passed to the app through the changers.server system property. Each
 * test opens the activity in register or log-in mode, types into the fields and taps the button.
 * nextScreen() then waits for the started activity and, if none comes, fails with the text of any
 * dialog shown. After each test the stored accounts, the cached token and the property are cleared
 * and the server is stopped, so no login carries over.
 */
package com.zenrania.changers.view.login

import android.accounts.AccountManager
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import android.widget.EditText
import backend.BackendServer
import com.google.android.material.textfield.TextInputLayout
import com.zenrania.changers.allianz.R
import com.zenrania.changers.app.App
import com.zenrania.changers.auth.AuthTokenCache
import com.zenrania.changers.data.web.shared.ServerConfig
import com.zenrania.changers.data.web.shared.WebClientBuilder
import com.zenrania.changers.data.web.user.IUserApi
import com.zenrania.changers.presentation.login.AccountAuthenticator
import com.zenrania.changers.view.challenge.ChallengeSettingsActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import com.zenrania.changers.view.community.CommunityBackend.Companion.idleUntil

/** The login screen (LoginActivity with RegisterFragment and LoginFragment) against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    private lateinit var server: BackendServer
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        // Port 0 lets the system choose a free port, so several runs cannot clash.
        server = BackendServer.start(0)
        // The app's calls go to whatever this property names; the connection-failure test changes
        // it to a port where nothing answers.
        System.setProperty("changers.server", server.url())
    }

    @After
    fun stop() {
        AccountAuthenticator.removeAllAccounts()
        // An empty token clears the login cached by the previous test.
        AuthTokenCache.write("")
        System.clearProperty("changers.server")
        server.stop()
    }

    private fun open(register: Boolean): Activity =
        Robolectric.buildActivity(LoginActivity::class.java, LoginActivity.newIntentWithoutEmail(app, register))
            .setup().get().also { idle() }

    /**
     * Runs whatever is queued on the main looper; it is called once after open() so the form is
     * ready for typing.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Idles the main looper while the web calls run, until [done] holds (or 15 s pass). */

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    private fun Activity.error(id: Int) = findViewById<TextInputLayout>(id).error?.toString()

    private fun registerOnServer(email: String) {
        val api = WebClientBuilder(ServerConfig.url("https://api.service.example/api/")).createRetrofit(app)
            .create(IUserApi::class.java)
        // The assertion stops the test early if seeding the user fails, rather than letting it
        // fail later in a confusing way.
        assertTrue(api.createUser(IUserApi.CreateUserRequestData("Ann", "Lee", email, "Secret123", "", null, false, ""))
            .execute().isSuccessful)
    }

    private fun Activity.logIn(email: String, password: String) {
        type(R.id.login_email_edit_text, email)
        type(R.id.login_password_edit_text, password)
        findViewById<android.view.View>(R.id.login_button).performClick()
    }

    private fun serverUserId(email: String) =
        server.state().users.values.first { it["email"].asString == email }["id"].asString

    private fun nextScreen(screen: Activity): Intent {
        // Waits on peek so the intent stays queued for nextStartedActivity to take.
        idleUntil { shadowOf(screen).peekNextStartedActivity() != null }
        // The dialog text is read only to explain a failure in the assertion message.
        val dialog = ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message)?.text
        return shadowOf(screen).nextStartedActivity ?: throw AssertionError("no next screen; dialog: $dialog")
    }

    @Test
    fun registeringOpensTheNextScreenOfTheFlow() {
        val screen = open(register = true)
        screen.type(R.id.register_first_name_edit_text, "Cleo")
        screen.type(R.id.register_last_name_edit_text, "Park")
        screen.type(R.id.register_email_edit_text, "cleo@example.org")
        screen.type(R.id.register_password_edit_text, "Secret123")
        screen.type(R.id.register_password_confirmation_edit_text, "Secret123")
        // The privacy checkbox must be ticked before the form will register.
        screen.findViewById<View>(R.id.registration_privacy_terms_checkbox).performClick()
        screen.findViewById<View>(R.id.register_button).performClick()

        assertEquals(ChallengeSettingsActivity::class.java.name, nextScreen(screen).component!!.className)
        // A successful registration stores a device account named by the email.
        assertEquals("cleo@example.org", AccountAuthenticator.getAccount(app)?.name)
        assertNotNull(serverUserId("cleo@example.org"))
    }

    @Test
    fun loggingInOpensTheNextScreenOfTheFlow() {
        registerOnServer("dan@example.org")
        val screen = open(register = false)

        screen.logIn("dan@example.org", "Secret123")

        assertEquals(ChallengeSettingsActivity::class.java.name, nextScreen(screen).component!!.className)
        assertEquals("dan@example.org", AccountAuthenticator.getAccount(app)?.name)
    }

    @Test
    fun loggingInWithNothingAnsweringSaysTheConnectionFailed() {
        val screen = open(register = false)
        // The property is changed after open(), and the login still fails, so the address is read
        // when the call is made; nothing listens on port 1 of localhost.
        System.setProperty("changers.server", "http://127.0.0.1:1")

        screen.logIn("eve@example.org", "Secret123")

        idleUntil { ShadowDialog.getLatestDialog() != null }
        val message = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString()
        assertEquals("No internet connection. Please check your connection and try again.", message)
        // A failed connection must leave no account behind.
        assertEquals(null, AccountAuthenticator.getAccount(app))
    }

    @Test
    fun emptyFieldInvalidEmailAndWrongPasswordShowTheAppsMessages() {
        registerOnServer("bob@example.org")
        val screen = open(register = false)

        screen.logIn("", "")
        // Empty fields are rejected right after the click with no wait, so this check runs before
        // any call to the server.
        assertEquals("This field must not be empty.", screen.error(R.id.login_email_layout))
        assertEquals("This field must not be empty.", screen.error(R.id.login_password_layout))

        screen.logIn("bob@example", "Secret123")
        // An address with no dot after the @ counts as invalid and is also rejected at once.
        assertEquals("Please enter a valid email address.", screen.error(R.id.login_email_layout))

        screen.logIn("bob@example.org", "Wrong1234")
        // A wrong password is known only from the server's answer, so the wait is needed here,
        // unlike the checks above.
        idleUntil { !screen.error(R.id.login_password_layout).isNullOrEmpty() }
        assertEquals("The email or password is wrong.", screen.error(R.id.login_password_layout))
        assertEquals(null, AccountAuthenticator.getAccount(app))
        // A rejected login must neither store an account nor open the next screen.
        assertEquals(null, shadowOf(screen).nextStartedActivity)
    }
}

/*
 * Drives the reset-password screen under Robolectric against a local backend server that is
 * started for each test. Setup registers one user through the real web client, so the server knows
 * exactly one email. Each test opens the login screen and follows its forgot-password link to the
 * activity that link starts. It then fills the email field and presses the reset button. The
 * assertions check the server's recorded outbox and the views and dialogs the screen shows
 * afterwards.
 */
package com.zenrania.changers.view.login

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import backend.BackendServer
import com.google.android.material.textfield.TextInputLayout
import com.zenrania.changers.allianz.R
import com.zenrania.changers.data.web.shared.ServerConfig
import com.zenrania.changers.data.web.shared.WebClientBuilder
import com.zenrania.changers.data.web.user.IUserApi
import org.junit.After
import org.junit.Assert.assertEquals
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

/** Reset password, reached from the login screen's link: ResetPasswordFragment2, then AuthFragments. */
@RunWith(RobolectricTestRunner::class)
class ResetPasswordActivityTest {
    private lateinit var server: BackendServer
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        // Port 0 lets the server choose a free port. Its URL is published as a system property
        // before the web client below is built.
        server = BackendServer.start(0)
        System.setProperty("changers.server", server.url())
        val api = WebClientBuilder(ServerConfig.url("https://api.service.example/api/")).createRetrofit(app)
            .create(IUserApi::class.java)
        // Registers the only account the tests know about. The assertion stops setup at once if
        // registration fails, rather than letting a later lookup report an unknown email.
        assertTrue(api.createUser(IUserApi.CreateUserRequestData("Ann", "Lee", "ann@example.org", "Secret123", "", null, false, ""))
            .execute().isSuccessful)
    }

    @After
    fun stop() {
        // The property is cleared before the server stops, so nothing built later in the process
        // reads a URL for a server that is gone.
        System.clearProperty("changers.server")
        server.stop()
    }

    /**
     * Runs every task queued on the paused main looper, so posted UI work finishes before the next
     * step.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The login form's "forgot password" link, followed. */
    private fun openFromLogin(): Activity {
        val login = Robolectric.buildActivity(LoginActivity::class.java, LoginActivity.newIntentWithoutEmail(app, false))
            .setup().get()
        idle()
        login.findViewById<android.view.View>(R.id.login_forgot_password).performClick()
        // Under Robolectric the click only records the start request. The reset activity is
        // therefore built from that same intent, keeping any extras the login screen put in it.
        val next: Intent = shadowOf(login).nextStartedActivity
        assertEquals(ResetPasswordActivity::class.java.name, next.component!!.className)
        return Robolectric.buildActivity(ResetPasswordActivity::class.java, next).setup().get().also { idle() }
    }

    private fun Activity.request(email: String) {
        findViewById<EditText>(R.id.fragment_resetPassword_email).setText(email)
        findViewById<android.view.View>(R.id.fragment_resetPassword_resetButton).performClick()
    }

    @Test
    fun aKnownEmailGetsTheResetMailAndTheSentPage() {
        val screen = openFromLogin()

        screen.request("ann@example.org")
        // The sent page appears only after the web call answers, so the test waits until its title
        // view exists instead of idling once.
        idleUntil { screen.findViewById<TextView>(R.id.fragment_resetEmailSent_title) != null }

        assertEquals("Reset password title", screen.findViewById<TextView>(R.id.fragment_resetEmailSent_title).text.toString())
        // Registration also leaves verification mail in the outbox, so those entries are filtered
        // out. Exactly one password-reset mail to the registered address must remain.
        assertEquals(listOf("ann@example.org password-reset"),
            server.state().outbox.filter { it.kind != "verify" }.map { it.to + " " + it.kind })
        screen.findViewById<android.view.View>(R.id.fragment_resetEmailSent_doneLink).performClick()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun anInvalidOrUnknownEmailShowsItsError() {
        val screen = openFromLogin()

        // The error is read without idling, so the click itself must set it on the input layout.
        screen.request("ann@example")
        assertEquals("Please enter a valid email address.",
            screen.findViewById<TextInputLayout>(R.id.fragment_resetPassword_emailLayout).error?.toString())

        // A well-formed but unregistered address goes to the server, and its rejection arrives as
        // an alert dialog. Afterwards the reset button must be enabled again so the user can
        // retry.
        screen.request("nobody@example.org")
        idleUntil { ShadowDialog.getLatestDialog() != null }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("This email address is not registered.",
            dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        assertEquals(true, screen.findViewById<android.view.View>(R.id.fragment_resetPassword_resetButton).isEnabled)
    }
}

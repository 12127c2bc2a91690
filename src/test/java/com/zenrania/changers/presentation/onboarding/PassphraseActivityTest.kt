/*
 * Checks the passphrase screen against a local backend. The tests type into the input, tap
 * continue, and run the main looper until the backend's answer has been handled. A known
 * passphrase opens LoginActivity with that passphrase and the register button showing. A blank or
 * unknown passphrase keeps the screen open with an error in the input layout.
 */
package com.zenrania.changers.presentation.onboarding

import android.app.Activity
import android.os.Looper
import android.widget.EditText
import backend.BackendServer
import com.google.android.material.textfield.TextInputLayout
import com.zenrania.changers.allianz.R
import com.zenrania.changers.view.login.LoginActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.zenrania.changers.view.community.CommunityBackend.Companion.idleUntil

/** The new user's first screen: the organisation's passphrase, matched by the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class PassphraseActivityTest {
    private lateinit var server: BackendServer
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        server = BackendServer.start(0)
        System.setProperty("changers.server", server.url())
    }

    @After
    fun stop() {
        System.clearProperty("changers.server")
        server.stop()
    }

    /**
     * Runs the tasks already posted to the main looper.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The screen is built from createIntent, and its posted start-up work runs before it is
     * returned.
     */
    private fun open(): Activity =
        Robolectric.buildActivity(PassphraseActivity::class.java, PassphraseActivity.createIntent(app)).setup().get()
            .also { idle() }

    private fun Activity.submit(passphrase: String) {
        findViewById<EditText>(R.id.passphrase_input).setText(passphrase)
        findViewById<android.view.View>(R.id.passphrase_continue).performClick()
    }

    /**
     * Returns null when the layout shows no error.
     */
    private fun Activity.error() = findViewById<TextInputLayout>(R.id.passphrase_input_layout).error?.toString()

    @Test
    fun theOrganisationsPassphraseOpensRegistrationWithIt() {
        val screen = open()

        // The spaces and trailing newline are expected to be trimmed away, because the login
        // screen later holds exactly "green-commute".
        screen.submit("  green-commute\n")
        // The loop waits until a started activity is queued. peek leaves the intent in place so
        // the next line can take it.
        idleUntil { shadowOf(screen).peekNextStartedActivity() != null }

        val next = shadowOf(screen).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        // The login screen is built from the exact intent the passphrase screen sent, so the
        // passphrase must travel inside it.
        val login = Robolectric.buildActivity(LoginActivity::class.java, next).setup().get() as LoginActivity
        idle()
        assertEquals("green-commute", login.passphrase)
        assertEquals(true, login.findViewById<android.view.View>(R.id.register_button)?.isShown)
    }

    @Test
    fun anEmptyOrUnknownPassphraseShowsItsErrorAndStays() {
        val screen = open()

        screen.submit(" ")
        // The error is checked without idling, so a blank input is rejected before any web call.
        assertEquals("This field must not be empty.", screen.error())

        screen.submit("no-such-org")
        // The loop waits until the empty-field error has been replaced, which happens once the
        // server's answer has been handled.
        idleUntil { screen.error() != "This field must not be empty." }
        assertEquals(app.getString(R.string.join_challenge_no_such_challenge_title), screen.error())
        // After the failed lookup the input accepts a new entry, and no screen has been started.
        assertEquals(true, screen.findViewById<EditText>(R.id.passphrase_input).isEnabled)
        assertNull(shadowOf(screen).nextStartedActivity)
    }
}

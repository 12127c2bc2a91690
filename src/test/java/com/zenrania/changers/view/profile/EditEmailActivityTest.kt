/*
 * Runs the e-mail change screen under Robolectric against a local BackendServer that is started
 * anew for each test. logIn creates two accounts, logs ann in, caches her token and stores the
 * profile the server returns for it locally. stop undoes each of those steps. Each test opens the
 * screen, waits for it to load, types an address and presses send. It then checks either the
 * confirmation fragment and the server's list of e-mails, or the field's error text and an
 * unchanged list.
 */
package com.zenrania.changers.view.profile

import android.app.Activity
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import backend.BackendServer
import com.google.android.material.textfield.TextInputLayout
import com.zenrania.changers.allianz.R
import com.zenrania.changers.app.App
import com.zenrania.changers.auth.AuthTokenCache
import com.zenrania.changers.data.couchbase.profile.ProfileDocumentMapper
import com.zenrania.changers.data.web.shared.BearerAuthHeaders
import com.zenrania.changers.data.web.shared.ServerConfig
import com.zenrania.changers.data.web.shared.WebClientBuilder
import com.zenrania.changers.data.web.user.IUserApi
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

/** Changing the login e-mail (EditEmailActivity, opened from the profile) against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class EditEmailActivityTest {
    /**
     * Assigned in logIn and stopped in stop, so users created by one test never reach the next
     * one's server.
     */
    private lateinit var server: BackendServer
    /**
     * A getter rather than a stored value: Robolectric creates a new application for every test,
     * so this reads the current one each time.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun logIn() {
        server = BackendServer.start(0)
        // The address of this test's server is published before any client is built; stop clears
        // it again.
        System.setProperty("changers.server", server.url())
        val api = WebClientBuilder(ServerConfig.url("https://api.service.example/api/")).createRetrofit(app)
            .create(IUserApi::class.java)
        // bob is created first and ann second, which is the order the e-mail assertions expect.
        // bob's address also gives the test an address that is already taken.
        for (email in listOf("bob@example.org", "ann@example.org")) {
            api.createUser(IUserApi.CreateUserRequestData("Ann", "Lee", email, "Secret123", "", null, false, "")).execute()
        }
        // If the login returns no body, data or token, the chain of !! fails the setup right here.
        val token = api.logUserIn(IUserApi.LogUserInRequestData("ann@example.org", "Secret123", null))
            .execute().body()!!.data!!.token!!
        AuthTokenCache.write(token)
        // What the login keeps of the user: the profile the server gives for the token, in the local store.
        ProfileDocumentMapper(App.couchbase).save(api.readProfile(BearerAuthHeaders.bearerHeader(token)).execute().body()!!.data!!)
    }

    @After
    fun stop() {
        // Teardown runs in reverse order of setup: local profile, cached token, server property,
        // then the server itself.
        ProfileDocumentMapper(App.couchbase).clear()
        AuthTokenCache.write("")
        System.clearProperty("changers.server")
        server.stop()
    }

    /**
     * Runs only the tasks already queued on the main looper, without waiting for any background
     * work.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * setup() takes the activity through create, start and resume, and settle() then lets its
     * profile load finish before a test touches the views.
     */
    private fun open(): Activity =
        Robolectric.buildActivity(EditEmailActivity::class.java, EditEmailActivity.createIntent(app)).setup().get()
            .also { settle() }

    /** Lets the screen's profile read (local store, then the server) call back. */
    private fun settle() = repeat(50) {
        // 50 rounds of idling with a 10 ms sleep give about half a second. The sleep lets
        // background threads post their results back, which idle() alone would not wait for.
        idle()
        Thread.sleep(10)
    }

    /**
     * This only sets the text and clicks send. Any server round trip is left for the caller to
     * wait for.
     */
    private fun Activity.send(email: String) {
        findViewById<EditText>(R.id.activity_editEmail_email).setText(email)
        findViewById<android.view.View>(R.id.activity_editEmail_sendButton).performClick()
    }

    /**
     * Returns null while the layout shows no error.
     */
    private fun Activity.error() = findViewById<TextInputLayout>(R.id.activity_editEmail_emailLayout).error?.toString()

    /**
     * Happy path: a free address is sent, the confirmation fragment replaces the form, and the
     * server stores the new address.
     */
    @Test
    fun theNewAddressReachesTheServerAndTheConfirmationShows() {
        val screen = open()

        screen.send("ann.lee@example.org")
        // The confirmation fragment's title view exists only once the server has accepted the
        // change.
        idleUntil { screen.findViewById<TextView>(R.id.fragment_resetEmailSent_title) != null }

        assertEquals("Edit email title", screen.findViewById<TextView>(R.id.fragment_resetEmailSent_title).text.toString())
        // The filter keeps only this test's accounts. bob is unchanged and ann's entry now holds
        // the new address.
        assertEquals(listOf("bob@example.org", "ann.lee@example.org"), server.state().users.values.map { it["email"].asString }.filter { it.endsWith("@example.org") })
    }

    @Test
    fun anEmptyInvalidOrTakenAddressShowsTheFieldError() {
        val screen = open()

        // A single space counts as empty. The error is asserted right after the click with no
        // waiting, so this check happens on the click itself.
        screen.send(" ")
        assertEquals("This field must not be empty.", screen.error())

        // "ann@example" has no dot in its domain, and bob's address already belongs to another
        // user. Both cases end in the same message.
        for (email in listOf("ann@example", "bob@example.org")) {
            // The previous error is cleared first; otherwise it would satisfy the wait below at
            // once, before the new answer arrives.
            screen.findViewById<TextInputLayout>(R.id.activity_editEmail_emailLayout).error = null
            screen.send(email)
            idleUntil { screen.error() != null }
            assertEquals("Please enter a valid email address.", screen.error())
        }
        // Neither rejected address changed anything on the server.
        assertEquals(listOf("bob@example.org", "ann@example.org"), server.state().users.values.map { it["email"].asString }.filter { it.endsWith("@example.org") })
        assertNull(screen.findViewById<TextView>(R.id.fragment_resetEmailSent_title))
    }
}

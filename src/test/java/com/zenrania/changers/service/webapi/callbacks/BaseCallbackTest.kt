/*
 * Runs a refused profile update end to end against a local BackendServer and checks that the
 * refusal reaches the user as the app's own error dialog. start launches the server and points the
 * changers.server property at it. The test then builds the real web client, creates two users,
 * logs the first one in, and stores the token in AuthTokenCache for AuthorisedWebApi to use. With
 * ErrorReporter bound to an activity, the update asks for the second user's email. The test polls
 * the main looper until a dialog appears. stop unbinds the reporter, empties the token, clears the
 * property and stops the server.
 */
package com.zenrania.changers.service.webapi.callbacks

import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import backend.BackendServer
import com.zenrania.changers.allianz.R
import com.zenrania.changers.auth.AuthTokenCache
import com.zenrania.changers.data.web.shared.ServerConfig
import com.zenrania.changers.data.web.shared.WebClientBuilder
import com.zenrania.changers.data.web.user.IUserApi
import com.zenrania.changers.domain.model.profile.Profile
import com.zenrania.changers.errors.ErrorReporter
import com.zenrania.changers.service.webapi.retrofit.AuthorisedWebApi
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * A request of the app's web client that the server refuses ends, through BaseCallback and the
 * reporter App.onCreate installs, in the app's own error dialog.
 */
@RunWith(RobolectricTestRunner::class)
class BaseCallbackTest {
    private lateinit var server: BackendServer

    @Before
    fun start() {
        // With port 0 the system picks a free port, which url() then reports.
        server = BackendServer.start(0)
        // The web client is built after this is set, so its requests reach this server and not the
        // URL passed to ServerConfig.
        System.setProperty("changers.server", server.url())
    }

    @After
    fun stop() {
        // Undoes the test's register call, so the reporter holds no activity after this test.
        ErrorReporter.register(null, null)
        AuthTokenCache.write("")
        System.clearProperty("changers.server")
        server.stop()
    }

    @Test
    fun takenEmailOnProfileUpdateShowsTheAppsMessage() {
        val context = RuntimeEnvironment.getApplication()
        // Written before any request, so the last assertion can show that the client's cache left
        // the other files in the cache folder alone.
        val photo = File(context.cacheDir, "capture.jpg").apply { writeText("jpeg") }
        val api = WebClientBuilder(ServerConfig.url("https://api.service.example/api/"))
            .createRetrofit(context).create(IUserApi::class.java)
        // Two accounts, so the second email is already taken when the first user tries to switch
        // to it.
        for (email in listOf("ann@example.org", "bob@example.org")) {
            api.createUser(IUserApi.CreateUserRequestData("A", "B", email, "secret123", null, null, true, "")).execute()
        }
        val login = api.logUserIn(IUserApi.LogUserInRequestData("ann@example.org", "secret123", null)).execute()
        // AuthorisedWebApi gets its token from AuthTokenCache, so the login's token is stored
        // there.
        AuthTokenCache.write(login.body()!!.data!!.token!!)
        // The first user's id on the server, which updateProfile needs as its target.
        val ann = server.state().users.values.first { it["email"].asString == "ann@example.org" }["id"].asLong

        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // AppCompat's AlertDialog needs an AppCompat theme to inflate.
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light)
        // The reporter needs an activity on which to show its dialog.
        ErrorReporter.register(activity, null)
        // Must stay false: the refused request must not reach onSuccess.
        var succeeded = false
        AuthorisedWebApi(AuthTokenCache).updateProfile(object : BaseCallback<Profile.User>() {
            override fun onSuccess(result: Profile.User) {
                succeeded = true
            }
        }, ann, IUserApi.UpdateProfileRequestData(email = "bob@example.org"))

        // The answer arrives asynchronously, so the main looper is drained in a loop until a
        // dialog shows, for at most 10 seconds; if none appears, the cast below fails.
        val deadline = System.currentTimeMillis() + 10_000
        while (ShadowDialog.getLatestDialog() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertFalse(succeeded)
        assertEquals(context.getString(R.string.webapi_error_email_in_use_details),
            dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        assertEquals(context.getString(R.string.webapi_error_title),
            dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        // The server still holds the old email, so the refusal left the user unchanged.
        assertEquals("ann@example.org", server.state().users[ann]!!["email"].asString)
        // the web client's cache left the rest of the cache folder (the link previews' cache, photos) standing
        assertTrue(photo.exists())
    }
}

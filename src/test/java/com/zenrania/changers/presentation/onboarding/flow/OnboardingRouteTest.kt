/*
 * Walks a freshly logged-in user from the launcher through every onboarding page to Home, clicking
 * each page's own button, and checks that the tracker is enabled on the way. start and stop wrap
 * each test in a new local backend server whose URL goes into a system property. stop also removes
 * the accounts, the token, the stored profile and tracking statuses, the tracker's static state
 * and the controller's route. loggedIn rebuilds what login leaves behind, and trackerReady makes
 * the tracker SDK usable in the test process. click opens a page from an intent, presses a button
 * and returns the intent the page started.
 */
package com.zenrania.changers.presentation.onboarding.flow

import android.accounts.Account
import android.accounts.AccountManager
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.Manifest
import android.content.ComponentName
import androidx.work.Configuration
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.zenrania.changers.data.couchbase.TrackingStatusRepository
import com.zenrania.changers.data.couchbase.profile.ProfileDocumentMapper
import de.solvaren.tracker.injection.TrackerHolder
import de.solvaren.tracker.internal.services.state.StateForegroundService
import android.content.pm.PackageManager
import de.solvaren.tracker.SolvaRen
import android.view.View
import backend.BackendServer
import com.zenrania.changers.allianz.R
import com.zenrania.changers.app.App
import com.zenrania.changers.auth.AuthTokenCache
import com.zenrania.changers.data.web.shared.ServerConfig
import com.zenrania.changers.data.web.shared.WebClientBuilder
import com.zenrania.changers.data.web.user.IUserApi
import com.zenrania.changers.presentation.login.AccountAuthenticator
import com.zenrania.changers.presentation.onboarding.SplashActivityAuto
import com.zenrania.changers.data.repository.profile.ProfileRepository
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.assertFalse
import com.zenrania.changers.domain.model.tracking.TrackingSource
import com.zenrania.changers.presentation.onboarding.EnableSolvaRenActivity
import com.zenrania.changers.view.challenge.ChallengeSettingsActivity
import com.zenrania.changers.view.home.HomeActivity
import com.zenrania.changers.view.kudos.OrganisationDetailsActivity
import com.zenrania.changers.view.onboarding.AllSetUpActivity
import com.zenrania.changers.view.stepcounter.StepCounterPromptActivity
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import com.zenrania.changers.view.community.CommunityBackend.Companion.idleUntil

/** The onboarding route after login, page by page through the real buttons, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class OnboardingRouteTest {
    private lateinit var server: BackendServer
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        server = BackendServer.start(0)
        System.setProperty("changers.server", server.url())
    }

    @After
    fun stop() {
        AccountAuthenticator.removeAllAccounts()
        AuthTokenCache.write("")
        App.prefs.setOnboarded(false)
        // Clears the profile and tracking statuses saved in App.couchbase during the test, so a
        // later test does not see them.
        ProfileDocumentMapper(App.couchbase).clear()
        TrackingStatusRepository(App.couchbase).clear()
        System.clearProperty("changers.server")
        server.stop()
        // trackerReady set the tracker's static fields; they are put back here for the next test.
        resetTracker()
        OnboardingController.reset()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** What the login step leaves: the account with its token, the token cache and the stored profile; onboarding not done. */
    private fun loggedIn(passphrase: String) {
        // The same Retrofit instance serves both the login calls and the profile read below.
        val retrofit = WebClientBuilder(ServerConfig.url("https://api.service.example/api/")).createRetrofit(app)
        val api = retrofit.create(IUserApi::class.java)
        api.createUser(IUserApi.CreateUserRequestData("Ann", "Lee", "ann@example.org", "Secret123", passphrase, null, true, "")).execute()
        // Each !! fails the test if the login returns no body, data or token.
        val token = api.logUserIn(IUserApi.LogUserInRequestData("ann@example.org", "Secret123", null)).execute().body()!!.data!!.token!!
        // The cache is written before ProfileRepository.read, which is handed AuthTokenCache, so
        // the profile is read with this user's token.
        AuthTokenCache.write(token)
        // The profile as the login's ReadProfile stores it (user/me is read on the api host).
        ProfileRepository(AuthTokenCache, App.couchbase, retrofit).read()
        val account = Account("ann@example.org", "com.zenrania.changers.allianz")
        AccountManager.get(app).addAccountExplicitly(account, "Secret123", null)
        AccountManager.get(app).setAuthToken(account, "Full access", token)
        // Reset last, so the route is decided with the account, token and profile all in place.
        OnboardingController.reset()
    }

    /** The tracker SDK as SolvaRenManagerTest sets it up: WorkManager on this thread, its service bound, the permissions granted. */
    private fun trackerReady() {
        // An Executor that runs each task on the calling thread, so WorkManager's work and
        // internal tasks complete within the test's own calls.
        val direct = java.util.concurrent.Executor { it.run() }
        val configuration = Configuration.Builder().setDefaultProcessName(app.packageName).setExecutor(direct).setTaskExecutor(direct).build()
        // Replaces the WorkManager instance the app would otherwise get, so the tracker's work
        // runs on the direct executor.
        WorkManagerImpl.setDelegate(WorkManagerImpl(app, configuration, WorkManagerTaskExecutor(direct), true))
        // Clears any earlier tracker state, so App.setupSolvaRen initialises it again instead of
        // finding it already set up.
        resetTracker()
        App.setupSolvaRen(app as App)
        val service = Robolectric.buildService(StateForegroundService::class.java).create().get()
        // Robolectric hands a binder to bindService callers only when one is registered for that
        // component; here it is the binder of a service created in the test.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, StateForegroundService::class.java),
            service.onBind(Intent(app, StateForegroundService::class.java)))
        // Grants the location and activity-recognition permissions up front, since no permission
        // dialog can be answered here.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.ACTIVITY_RECOGNITION)
        TrackingStatusRepository(App.couchbase).clear()
    }

    private fun resetTracker() {
        // Uses reflection to set TrackerHolder's static initialized to false and tracker to null,
        // then SolvaRen's executor to null. getDeclaredField throws if a name no longer matches a
        // field.
        listOf("initialized" to false, "tracker" to null).forEach { (name, value) ->
            TrackerHolder::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, value)
        }
        SolvaRen::class.java.getDeclaredField("executor").apply { isAccessible = true }.set(null, null)
    }

    /** Opens the page [intent] names, clicks its view [button] and returns the page it starts. */
    private fun click(intent: Intent, button: Int): Intent {
        // The page class is loaded by name from the intent, so whatever Activity the route
        // produces can be opened; setup() brings it to resumed with that intent.
        val page: Activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
        // Lets work the page posted while being created finish before the click.
        idle()
        // Drops intents started while the page was set up, so the intent taken below can only come
        // from the click.
        shadowOf(app).clearNextStartedActivities()
        page.findViewById<View>(button).performClick()
        var next: Intent? = null
        // Idles until the page has started something, then keeps that intent.
        idleUntil { next = shadowOf(app).nextStartedActivity; next != null }
        // Each page has to finish once it has started the next.
        assertTrue(page.isFinishing)
        return next!!
    }

    private fun Intent.page() = component!!.className

    @Test
    fun aLoggedInUserIsLedPageByPageToHomeAndTheEnableButtonEnablesTheTracker() {
        // The device reports a step counter, and StepCounterPromptActivity appears in the route
        // below.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER, true)
        loggedIn("green-commute")
        trackerReady()
        Robolectric.buildActivity(SplashActivityAuto::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        var next = shadowOf(app).nextStartedActivity
        // With the account, token and profile in place and onboarding not done, the route starts
        // at ChallengeSettingsActivity.
        assertEquals(ChallengeSettingsActivity::class.java.name, next.page())

        next = click(next, R.id.fragment_challengeSettingsWithTeams_continueButton)
        assertEquals(AllSetUpActivity::class.java.name, next.page())
        next = click(next, R.id.allSetUp_fragment_button)
        assertEquals(OrganisationDetailsActivity::class.java.name, next.page())
        next = click(next, R.id.organisationdetails_skipButton)
        assertEquals(StepCounterPromptActivity::class.java.name, next.page())
        // Declining the step counter still leads on to the tracker page.
        next = click(next, R.id.use_stepcounter_not_now_btn)
        assertEquals(EnableSolvaRenActivity::class.java.name, next.page())
        // The onboarded flag stays false until this last page; only activating here sets it and
        // opens Home.
        assertFalse(App.prefs.isOnboarded)
        next = click(next, R.id.activateButton)
        assertEquals(HomeActivity::class.java.name, next.page())
        assertTrue(App.prefs.isOnboarded)

        // The page enabled the motion tracker at the backend and keeps the device token the tracker starts with.
        assertTrue(TrackingStatusRepository(App.couchbase).findAll().any { it.sourceId == TrackingSource.MOTION_TAG })
        assertTrue(App.prefs.solvaRenToken.isNotEmpty())
    }
}

package com.zenrania.changers.fitness

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import androidx.work.Configuration
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import backend.BackendServer
import backend.TrackerRoutes
import com.zenrania.changers.app.App
import com.zenrania.changers.auth.AuthTokenCache
import com.zenrania.changers.data.couchbase.TrackingStatusRepository
import com.zenrania.changers.data.web.shared.ServerConfig
import com.zenrania.changers.data.web.shared.WebClientBuilder
import com.zenrania.changers.data.web.user.IUserApi
import com.zenrania.changers.domain.model.tracking.TrackingSource
import com.zenrania.changers.domain.model.tracking.TransactionType
import com.zenrania.changers.presentation.onboarding.EnableSolvaRenActivity
import de.solvaren.tracker.SolvaRen
import de.solvaren.tracker.injection.TrackerHolder
import de.solvaren.tracker.internal.services.state.StateForegroundService
import de.solvaren.tracker.internal.work.EventBatchTransmitterWorker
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

/**
 * The app starts the tracker SDK through SolvaRenManager: the enable use case switches the eco
 * activities to the tracker at the backend and fetches the tracker credentials, the SDK starts with
 * that device token, its upload events reach SolvaRenManager, and stopSolvaRen (logout's step) ends it.
 */
@RunWith(RobolectricTestRunner::class)
class SolvaRenManagerTest {
    private val app = RuntimeEnvironment.getApplication() as App
    private lateinit var backend: BackendServer

    @Before
    fun setUp() {
        backend = BackendServer.start(0)
        System.setProperty("changers.server", backend.url())
        val direct = java.util.concurrent.Executor { it.run() }
        val configuration = Configuration.Builder().setDefaultProcessName(app.packageName).setExecutor(direct).setTaskExecutor(direct).build()
        WorkManagerImpl.setDelegate(WorkManagerImpl(app, configuration, WorkManagerTaskExecutor(direct), true))
        // The graph of an earlier test's Application stays in the SDK's statics: this app sets it up anew.
        resetTracker()
        App.setupSolvaRen(app)
        val service = Robolectric.buildService(StateForegroundService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, StateForegroundService::class.java),
            service.onBind(Intent(app, StateForegroundService::class.java))
        )
        shadowOf(app).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION,
            Manifest.permission.ACTIVITY_RECOGNITION
        )
        TrackingStatusRepository(App.couchbase).clear()
        val api = WebClientBuilder(ServerConfig.url("https://api.service.example/api/")).createRetrofit(app)
            .create(IUserApi::class.java)
        api.createUser(IUserApi.CreateUserRequestData("Ann", "Lee", "ann@mail.example", "secret123", null, null, true, "")).execute()
        AuthTokenCache.write(
            api.logUserIn(IUserApi.LogUserInRequestData("ann@mail.example", "secret123", null)).execute().body()!!.data!!.token!!
        )
    }

    @After
    fun tearDown() {
        AuthTokenCache.write("")
        TrackingStatusRepository(App.couchbase).clear() // App.couchbase outlives this test's App: Home would read motion tracking on
        System.clearProperty("changers.server")
        backend.stop()
        resetTracker()
    }

    @Test
    fun enablingStartsTrackingWithTheBackendsDeviceTokenAndStopEndsIt() {
        val activity = Robolectric.buildActivity(EnableSolvaRenActivity::class.java).setup().get()

        SolvaRenManager.startTracking(activity, true)
        await { SolvaRen.isTrackingActive() }

        val deviceToken = sdkSession().getString("device_token", null)
        assertTrue(deviceToken!!.isNotEmpty())
        assertEquals(App.prefs.solvaRenToken, deviceToken)
        val motionTagged = TrackingStatusRepository(App.couchbase).findAll()
            .filter { it.sourceId == TrackingSource.MOTION_TAG }.map { it.activityId }
        assertEquals(TransactionType.getEcoActivities().toSet(), motionTagged.toSet())

        // The SDK's upload, with that token, reaches the app's callback.
        val transmissions = App.prefs.solvaRenTransmissionCount
        await {
            WorkManager.getInstance(app).enqueue(OneTimeWorkRequest.Builder(EventBatchTransmitterWorker::class.java).build())
            TrackerRoutes.batches(backend.state()).isNotEmpty()
        }
        assertEquals(deviceToken, TrackerRoutes.batches(backend.state()).last().get("deviceToken").asString)
        // Each upload that reached the server counted once (the SDK may have sent one of its own besides the test's).
        assertEquals(transmissions + TrackerRoutes.batches(backend.state()).size, App.prefs.solvaRenTransmissionCount)

        SolvaRenManager.stopSolvaRen()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(SolvaRen.isTrackingActive())
    }

    private fun sdkSession() = app.getSharedPreferences("de.solvaren.tracker.session", 0)

    /** The enable use case runs on background dispatchers: waits (at most 5 s) for [done]. */
    private fun await(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 5_000
        while (!done()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private fun resetTracker() {
        listOf("initialized" to false, "tracker" to null).forEach { (name, value) ->
            TrackerHolder::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, value)
        }
        SolvaRen::class.java.getDeclaredField("executor").apply { isAccessible = true }.set(null, null)
    }
}

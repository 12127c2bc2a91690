/*
 * Runs the tracking SDK inside Robolectric the way the host app would. setUp resets the SDK's
 * process-wide holders, installs a WorkManager that runs on the calling thread, grants location
 * permissions and initialises SolvaRen with a callback that records every event. It also registers
 * the foreground service's binder. Each test then feeds system deliveries (geofence exits,
 * activity transitions, location fixes) straight into the SDK's receivers and location callback.
 * It checks the state kept in shared preferences, the rows in the event store and what the local
 * backend server received. The store and location tracker are read out of the generated Dagger
 * component by reflection, so those field names must match it.
 */
package de.solvaren.tracker

import android.Manifest
import android.app.Application
import android.app.Notification
import android.content.ComponentName
import android.content.Intent
import android.location.Location
import android.os.Looper
import android.os.SystemClock
import org.robolectric.RuntimeEnvironment
import androidx.work.Configuration
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import backend.BackendServer
import backend.TrackerRoutes
import com.google.android.gms.location.ActivityTransition
import com.google.android.gms.location.ActivityTransitionEvent
import com.google.android.gms.location.ActivityTransitionResult
import com.google.android.gms.location.DetectedActivity
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.LocationResult
import de.solvaren.tracker.di.DaggerTrackerComponent
import de.solvaren.tracker.injection.TrackerHolder
import de.solvaren.tracker.internal.services.state.StateForegroundService
import de.solvaren.tracker.internal.tracking.activity.ActivityTransitionReceiver
import de.solvaren.tracker.internal.tracking.geofence.GeofenceScannerReceiver
import de.solvaren.tracker.internal.work.EventBatchTransmitterWorker
import de.solvaren.tracker.location.LocationTracker
import de.solvaren.tracker.persistence.factory.EventRepository
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import javax.inject.Provider

/**
 * The SDK as the app drives it: SolvaRen.with/start, the system's deliveries fed to the SDK's own
 * receivers and callbacks, the Room store, the transmitter worker and the backend stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class SolvaRenTrackingTest {
    private lateinit var app: Application
    private lateinit var backend: BackendServer
    /**
     * Every event the SolvaRen callback delivers, in arrival order; tests search it for start,
     * stop and transmission events.
     */
    private val events = mutableListOf<Event>()

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        backend = BackendServer.start(0)
        System.setProperty("changers.server", backend.url())
        // Clears the graph left by an earlier test before SolvaRen.with builds a new one.
        resetStatics()
        // WorkManager runs each worker at once on the calling thread, over an in-memory database.
        val direct = java.util.concurrent.Executor { it.run() }
        val configuration = Configuration.Builder().setDefaultProcessName(app.packageName).setExecutor(direct).setTaskExecutor(direct).build()
        // setDelegate makes WorkManager.getInstance return this synchronous instance, which
        // runTransmitter relies on.
        WorkManagerImpl.setDelegate(WorkManagerImpl(app, configuration, WorkManagerTaskExecutor(direct), true))
        // Robolectric reports these permissions as denied until granted, so they are granted
        // before the SDK is set up.
        shadowOf(app).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION,
            Manifest.permission.ACTIVITY_RECOGNITION
        )
        SolvaRen.with(app, TestSettings(app), object : SolvaRen.Callback {
            override fun onEvent(event: Event) {
                events.add(event)
            }
        })
        // What the system hands back when the SDK binds its foreground service.
        val service = Robolectric.buildService(StateForegroundService::class.java).create().get()
        // From now on Robolectric hands this binder to any bind of StateForegroundService, so the
        // SDK's bind gets a connected service.
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, StateForegroundService::class.java),
            service.onBind(Intent(app, StateForegroundService::class.java))
        )
    }

    @After
    fun tearDown() {
        System.clearProperty("changers.server")
        backend.stop()
        // Reset again on the way out, so this test's graph does not stay in the statics for later
        // tests.
        resetStatics()
    }

    @Test
    fun startMovesThroughTheStatesAndStopEndsIt() {
        assertFalse(SolvaRen.isTrackingActive())
        SolvaRen.start("device-token")
        // idle runs the main-looper work that start posted before the state is read.
        idle()
        assertTrue(SolvaRen.isTrackingActive())
        // trackingState reads the name the SDK wrote to its session preferences, or null if it
        // wrote none.
        assertEquals("Tracking", trackingState())

        // Leaving the geofence wakes the wake-up module: standby records the movement.
        feedGeofenceExit()
        assertEquals("Standby", trackingState())
        // Standing still shuts standby down; moving again resets it.
        feedActivity(DetectedActivity.STILL, 1)
        assertEquals("Stopping", trackingState())
        feedActivity(DetectedActivity.WALKING, 2)
        assertEquals("Standby", trackingState())
        // Waypoints that stay in one place: the sleep module wakes the machine back to tracking.
        repeat(12) { feedLocation(52.52, 13.405) }
        assertEquals("Tracking", trackingState())

        SolvaRen.stop()
        idle()
        assertFalse(SolvaRen.isTrackingActive())
        assertEquals("Disabled", trackingState())
        // The events list spans the whole test, so these check that start and stop were each
        // reported at least once.
        assertTrue(events.any { it is de.solvaren.tracker.sdk.events.TrackingStartEvent })
        assertTrue(events.any { it is de.solvaren.tracker.sdk.events.TrackingStopEvent })
    }

    @Test
    fun transmitterUploadsTheStoredEventsAsOneBatchAndClearDataEmptiesTheStore() {
        SolvaRen.start("device-token")
        feedGeofenceExit()
        feedLocation(52.52, 13.405)
        // Saves are asynchronous, so the test polls until a waypoint, a geofence trigger and the
        // tracking toggle are all stored. It keeps that list to compare with the upload.
        val stored = awaitStored { types -> "waypoint" in types && "geofence_trigger" in types && "toggle_tracking" in types }

        assertEquals(WorkInfo.State.SUCCEEDED, runTransmitter())

        val batches = TrackerRoutes.batches(backend.state())
        val uploaded = TrackerRoutes.events(backend.state()).map { it.get("type").asString }
        assertEquals("device-token", batches.last().get("deviceToken").asString)
        // Every type seen in the store reached the backend, and the store is empty afterwards, so
        // uploaded events are removed.
        assertTrue(uploaded.containsAll(stored))
        assertTrue(storedTypes().isEmpty())
        assertTrue(events.any { it is TransmissionEvent.Success })

        feedLocation(52.52, 13.405)
        // A new waypoint is stored first, so clearData has something to remove.
        awaitStored { "waypoint" in it }
        SolvaRen.clearData()
        assertTrue(storedTypes().isEmpty())
    }

    @Test
    fun rejectedUploadKeepsTheEventsAndReportsTheError() {
        // An empty device token; the backend answers the batch with 401, as asserted below.
        SolvaRen.start("")
        awaitStored { "toggle_tracking" in it }

        // The work still ends SUCCEEDED. The rejection shows up only as a TransmissionEvent.Error
        // and as events left in the store.
        assertEquals(WorkInfo.State.SUCCEEDED, runTransmitter())

        assertTrue(TrackerRoutes.batches(backend.state()).isEmpty())
        assertTrue("toggle_tracking" in storedTypes())
        val error = events.filterIsInstance<TransmissionEvent.Error>().first()
        assertEquals(401, error.errorCode)
        assertTrue(error.errorMessage.contains("device token missing"))
    }

    private fun runTransmitter(): WorkInfo.State {
        val request = OneTimeWorkRequest.Builder(EventBatchTransmitterWorker::class.java).build()
        WorkManager.getInstance(app).enqueue(request)
        idle()
        // With the direct executors the work has already run when the future's get is called.
        return WorkManager.getInstance(app).getWorkInfoById(request.id).get().state
    }

    private fun feedGeofenceExit() {
        val location = Location("gps").apply { latitude = 52.5; longitude = 13.4 }
        // These extra keys are the ones Play services' GeofencingEvent reads from a geofence
        // intent.
        val intent = Intent(app, GeofenceScannerReceiver::class.java)
            .putExtra("com.google.android.location.intent.extra.transition", Geofence.GEOFENCE_TRANSITION_EXIT)
            .putExtra("com.google.android.location.intent.extra.triggering_location", location)
        GeofenceScannerReceiver().onReceive(app, intent)
        idle()
    }

    private fun feedActivity(activity: Int, step: Long) {
        val event = ActivityTransitionEvent(
            activity, ActivityTransition.ACTIVITY_TRANSITION_ENTER, SystemClock.elapsedRealtimeNanos() + step
        )
        val intent = Intent(app, ActivityTransitionReceiver::class.java)
        // Serialized as a SafeParcelable under the extra name Play services uses for transition
        // results, so the receiver can read it back as a system delivery.
        com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer.serializeToIntentExtra(
            ActivityTransitionResult(listOf(event)), intent,
            "com.google.android.location.internal.EXTRA_ACTIVITY_TRANSITION_RESULT"
        )
        ActivityTransitionReceiver().onReceive(app, intent)
        idle()
    }

    private fun feedLocation(latitude: Double, longitude: Double) {
        val location = Location("gps").apply {
            this.latitude = latitude
            this.longitude = longitude
            accuracy = 5f
            // Stamped on the same elapsed-realtime clock that feedActivity uses for its
            // transitions.
            elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        }
        // Calls the SDK's location callback directly, bypassing the fused location provider.
        graph<LocationTracker>("locationTrackerProvider").onLocationResult(LocationResult.create(listOf(location)))
        idle()
    }

    private fun trackingState(): String? =
        app.getSharedPreferences("de.solvaren.tracker.session", 0).getString("tracking_state", null)

    private fun storedTypes(): List<String> = runBlocking {
        // Each row's data is JSON text; the regex takes its first "type" value made of lowercase
        // letters and underscores. A row without one fails on the !!.
        graph<EventRepository>("eventRepositoryProvider").fetchEvents(Long.MAX_VALUE, 1000)
            .map { Regex("\"type\":\"([a-z_]+)\"").find(it.data)!!.groupValues[1] }
    }

    /** The saves run on the IO dispatcher: waits (at most 5 s) until the store holds what [done] wants. */
    private fun awaitStored(done: (List<String>) -> Boolean): List<String> {
        // With the 20 ms sleep this allows roughly 250 polls.
        val deadline = System.currentTimeMillis() + 5_000
        while (true) {
            idle()
            val types = storedTypes()
            if (done(types)) return types
            // Checked after the condition, so a match found past the deadline still returns. On
            // timeout the message shows the types stored at that moment.
            check(System.currentTimeMillis() < deadline) { "stored: $types" }
            Thread.sleep(20)
        }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Suppress("UNCHECKED_CAST")
    private fun <T> graph(field: String): T {
        val component = TrackerHolder.getTracker() as DaggerTrackerComponent
        val provider = DaggerTrackerComponent::class.java.getDeclaredField(field).apply { isAccessible = true }
        return (provider.get(component) as Provider<T>).get()
    }

    /** TrackerHolder and SolvaRen hold the graph per process; each test starts a new one. */
    private fun resetStatics() {
        // These are static fields, so they are set with a null receiver; a renamed field throws
        // NoSuchFieldException.
        listOf("initialized" to false, "tracker" to null).forEach { (name, value) ->
            TrackerHolder::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, value)
        }
        SolvaRen::class.java.getDeclaredField("executor").apply { isAccessible = true }.set(null, null)
    }

    private class TestSettings(app: Application) : Settings {
        /**
         * Fixed settings for every test: battery saving on, and transfers not limited to Wi-Fi.
         */
        override val isBatterySavingMode = true
        override val isWifiOnlyDataTransfer = false
        override val notification: Notification = Notification.Builder(app, "tracking").build()
    }
}

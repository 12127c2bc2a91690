/*
 * Drives a live trip through TrackingActivity and the real TrackingService, with location fixes
 * fed into Robolectric's LocationManager. Trip sets up the whole path: it binds the service, opens
 * Home, presses the public transport button, builds the tracking activity from the intent Home
 * started, and hands it a proxy map. It then feeds fixes one at a time, waiting until the service
 * has recorded each one. The tests stop the trip and check the shown distance, the saved activity,
 * the reward prompt, or that a short trip is discarded.
 */
package com.zenrania.changers.view.tracking

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.TextView
import com.google.android.gms.internal.maps.zze
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate
import com.google.android.gms.maps.internal.IGoogleMapDelegate
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.zenrania.changers.allianz.R
import com.zenrania.changers.host.DeviceLocationClient
import com.zenrania.changers.tracking.service.TrackingService
import com.zenrania.changers.tracking.service.TrackingState
import com.zenrania.changers.view.community.CommunityBackend
import com.zenrania.changers.view.community.CommunityBackend.Companion.idleUntil
import com.zenrania.changers.view.manualtracking.dialog.PromptDialog
import com.zenrania.commonclient.format.NumberFormatter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowActivity
import java.lang.reflect.Proxy
import java.time.Duration

/** Live tracking from Home's wheel: the fixes the device delivers are recorded, measured and saved. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DeviceLocationClient::class])
class TrackingActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Logged in once per test and stopped after it, so each test starts with a new backend.
     */
    private lateinit var backend: CommunityBackend

    @Before
    fun logIn() {
        backend = CommunityBackend()
        backend.logIn("mia@examplecorp.example")
        // Fine and coarse location are granted up front, so tracking does not wait on a permission
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    }

    @After
    fun stop() = backend.stop()

    /** The map renderer (Play services' maps module, not on this machine): it answers every call, and what it hands out answers too. */
    private fun <T> renderer(type: Class<T>): T = type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, method, _ ->
        val returns = method.returnType
        // Methods returning an interface answer another proxy, so call chains keep working;
        // primitive ones return the type's default (a float method returns 0f), read from a new
        // one-element array; void and object methods return null.
        when {
            returns.isInterface -> renderer(returns)
            returns.isPrimitive && returns != Void.TYPE -> java.lang.reflect.Array.get(java.lang.reflect.Array.newInstance(returns, 1), 0)
            else -> null
        }
    })

    /** The device's GPS fix now, [north] thousandths of a degree north of the start. */
    private fun fix(north: Int) = Location(LocationManager.GPS_PROVIDER).apply {
        // Each step north adds 0.001 degrees of latitude, so fix(5) lies at 52.525 on the same
        // longitude.
        latitude = 52.52 + north * 0.001
        longitude = 13.405
        accuracy = 5f
        // Each fix carries both the wall clock and the elapsed-realtime clock at the moment it is
        // made.
        time = System.currentTimeMillis()
        elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
    }

    /** A trip on Home's public transport button: the service's binder, the map and [steps] fixes 0.11 km apart, from the device. */
    private inner class Trip(steps: Int) {
        // The system's side of the tracking service: bindService hands its binder, and it is started when asked.
        private val system = Robolectric.buildService(TrackingService::class.java).create()
        val service: TrackingService = system.get()
        val home = CommunityBackend.openHome()
        val fixes = mutableListOf<Location>()
        val started: ShadowActivity.IntentForResult
        val tracking: TrackingActivity

        init {
            // Any bindService to TrackingService receives this service's binder, so the activity
            // talks to the instance the test inspects.
            shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, TrackingService::class.java), service.onBind(null))
            BitmapDescriptorFactory.zza(renderer(zze::class.java))
            CameraUpdateFactory.zza(renderer(ICameraUpdateFactoryDelegate::class.java))
            // Home starts TrackingActivity for a result; the intent and request code are taken
            // from Home's shadow below.
            home.findViewById<View>(R.id.wheel_button_publicTrasport).performClick()
            started = shadowOf(home).nextStartedActivityForResult
            tracking = Robolectric.buildActivity(TrackingActivity::class.java, started.intent).setup().visible().get()
            tracking.onMapReady(GoogleMap(renderer(IGoogleMapDelegate::class.java)))
            // Fixes are only sent once the service reports TRACKING; earlier fixes could arrive
            // before it listens.
            idleUntil { service.state == TrackingState.TRACKING }
            val locations = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            fixes.add(fix(0))
            shadowOf(locations).simulateLocation(fixes[0])
            // The first fix is already simulated when the start command runs, so the history can
            // hold it.
            system.startCommand(0, 1)
            idleUntil { service.getLocationHistory().size == 1 }
            for (north in 1..steps) {
                // Ten seconds of looper time pass between fixes, so consecutive fixes are spaced
                // in time.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
                fixes.add(fix(north))
                shadowOf(locations).simulateLocation(fixes.last())
                // Waiting until the history size equals the fixes sent keeps each fix matched to
                // one recorded location.
                idleUntil { service.getLocationHistory().size == fixes.size }
            }
        }

        /**
         * The tests call this twice: the first click shows the result, the second finishes the
         * activity with its result.
         */
        fun stop() = tracking.findViewById<View>(R.id.view_journey_stopButton).performClick()
    }

    @Test
    fun aTripFromTheDevicesFixesIsSavedWithTheDistanceTheAppMeasuredAndTheRewardPromptShows() {
        val trip = Trip(5)
        // Home's request code for this trip is expected to be 190.
        assertEquals(190, trip.started.requestCode)
        // The app times the trip by this machine's clock: 0.56 km in 20 s or more is a tram's speed.
        while (System.currentTimeMillis() - trip.service.trackingStartTime <= 20_000) {
            idleUntil { System.currentTimeMillis() - trip.service.trackingStartTime > 20_000 }
        }

        trip.stop()
        // The distance is summed pair by pair in metres; five steps of roughly 111 m come to about
        // 556 m.
        val meters = trip.fixes.zipWithNext { a, b -> b.distanceTo(a) }.sum()
        val shown = trip.tracking.findViewById<TextView>(R.id.view_trackingResult_distance)
        idleUntil { shown.text.isNotEmpty() }
        // The screen shows kilometres, formatted the same way as the app does.
        assertEquals(NumberFormatter.formatDouble(meters / 1000.0), shown.text.toString())
        val saved = backend.activitiesOf("mia@examplecorp.example").first { it.get("transaction_type_id").asInt == 3 }
        // The saved quantity is the measured distance in whole metres, truncated.
        assertEquals(meters.toInt(), saved.get("quantity").asInt)

        trip.stop()
        assertEquals(Activity.RESULT_OK, shadowOf(trip.tracking).resultCode)
        // The activity's result is passed to Home by hand, and Home must then show the reward
        // prompt.
        shadowOf(trip.home).receiveResult(trip.started.intent, Activity.RESULT_OK, shadowOf(trip.tracking).resultIntent)
        idleUntil { trip.home.supportFragmentManager.findFragmentByTag(PromptDialog.TAG) != null }
        assertNotNull(trip.home.supportFragmentManager.findFragmentByTag(PromptDialog.TAG))
    }

    @Test
    fun aTripShorterThanItsTypesMinimumIsDiscarded() {
        // Two steps give three fixes, about 222 m. The test expects a prompt on the tracking
        // screen, the service back in IDLE and no saved type-3 activity.
        val trip = Trip(2)
        trip.stop()
        idleUntil { trip.tracking.supportFragmentManager.findFragmentByTag(PromptDialog.TAG) != null }
        assertNotNull(trip.tracking.supportFragmentManager.findFragmentByTag(PromptDialog.TAG))
        assertEquals(TrackingState.IDLE, trip.service.state)
        assertEquals(emptyList<Int>(), backend.activitiesOf("mia@examplecorp.example")
            .filter { it.get("transaction_type_id").asInt == 3 }.map { it.get("quantity").asInt })
    }
}

/*
 * Keeps one exit geofence around the current position while started, and turns the system's exit
 * report into a stored event and a wake-up call. start() registers on the event bus, builds the
 * fence from LocationTracker's state, saves a GeofenceCreate and hands the request to the
 * GeofencingClient. stop() undoes the bus registration and removes the fence by PendingIntent.
 * Events are saved on a background coroutine scope, and the started flag makes both calls
 * idempotent.
 */
package de.solvaren.tracker.internal.tracking.geofence

import android.annotation.SuppressLint
import android.app.PendingIntent
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingClient
import com.google.android.gms.location.GeofencingRequest
import de.solvaren.tracker.context.ContextProvider
import de.solvaren.tracker.core.bus.EventBus
import de.solvaren.tracker.core.data.events.EventStore
import de.solvaren.tracker.core.data.sensors.SensorConfig
import de.solvaren.tracker.factory.EventLogger
import de.solvaren.tracker.injection.system.AppComponent
import de.solvaren.tracker.internal.core.events.batch.GeofenceCreate
import de.solvaren.tracker.internal.core.events.batch.GeofenceTrigger
import de.solvaren.tracker.location.LocationTracker
import de.solvaren.tracker.persistence.factory.EventRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The geofence tracker: while started, one exit geofence around the last known position. Leaving
 * it (GeofenceScannerReceiver posts the trigger) is stored and wakes the wake-up module.
 */
class GeofenceManager(
    private val pendingIntent: PendingIntent,
    private val eventRepository: EventRepository,
    private val eventStore: EventStore,
    private val client: GeofencingClient,
    private val locationTracker: LocationTracker,
    private val permissionManager: AppComponent,
    private val eventBus: EventBus,
    private val wakeUpModule: SensorConfig,
    private val debugger: EventLogger,
    contextProvider: ContextProvider
) {
    /**
     * SupervisorJob keeps one failed save from cancelling the scope and the saves that follow.
     */
    private val scope = CoroutineScope(SupervisorJob() + contextProvider.jobContext)
    private var started = false

    @SuppressLint("MissingPermission")
    fun start() {
        if (started) return
        // Set before the permission check, so without permission start() still registers on the
        // bus and a later stop() runs fully.
        started = true
        eventBus.register(this)
        if (!permissionManager.hasLocationPermission()) return
        val state = locationTracker.currentState()
        val geofence = Geofence.Builder()
            .setRequestId(GEOFENCE_ID)
            .setCircularRegion(state.latitude(), state.longitude(), RADIUS_M)
            .setExpirationDuration(Geofence.NEVER_EXPIRE)
            .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_EXIT)
            .build()
        // With initial trigger 0 no flag is set, so being inside the fence when it is added fires
        // nothing; only leaving it does.
        val request = GeofencingRequest.Builder()
            .setInitialTrigger(0)
            .addGeofence(geofence)
            .build()
        val create = GeofenceCreate(eventStore.now(), state.latitude(), state.longitude(), RADIUS_M)
        // The save runs asynchronously; the fence is requested without waiting for it.
        scope.launch { eventRepository.save(create) }
        debugger.log(EventLogger.LogTopic.GEOFENCE, "created at ${state.latitude()},${state.longitude()}")
        client.addGeofences(request, pendingIntent)
    }

    fun stop() {
        if (!started) return
        started = false
        eventBus.unregister(this)
        // Removing by PendingIntent drops every fence registered with it.
        client.removeGeofences(pendingIntent)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGeofenceTrigger(trigger: GeofenceTrigger) {
        scope.launch { eventRepository.save(trigger) }
        // Every trigger is stored, but only exits wake the wake-up module.
        if (trigger.exit) wakeUpModule.wakeUp(trigger)
    }

    private companion object {
        const val GEOFENCE_ID = "de.solvaren.tracker.geofence"
        const val RADIUS_M = 150f
    }
}

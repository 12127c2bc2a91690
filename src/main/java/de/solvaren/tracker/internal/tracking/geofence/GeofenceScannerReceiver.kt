/*
 * Reads the geofence broadcast, stamps it with EventStore time, logs the exit flag and posts the
 * trigger for GeofenceManager.
 */
package de.solvaren.tracker.internal.tracking.geofence

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.google.android.gms.location.GeofencingEvent
import de.solvaren.tracker.core.bus.EventBus
import de.solvaren.tracker.core.data.events.EventStore
import de.solvaren.tracker.factory.EventLogger
import de.solvaren.tracker.injection.TrackerHolder

/** Receives the geofence PendingIntent (PendingIntentModule) and posts the trigger on the bus. */
class GeofenceScannerReceiver : BroadcastReceiver() {
    lateinit var clock: EventLogger
    lateinit var settings: EventStore
    lateinit var scanner: GeofenceScanner
    lateinit var eventBus: EventBus

    override fun onReceive(context: Context, intent: Intent) {
        TrackerHolder.getTracker().injectGeofenceScannerReceiver(this)
        // Null from the scanner ends here, with nothing logged or posted.
        val trigger = scanner.scan(GeofencingEvent.fromIntent(intent), settings.now()) ?: return
        clock.log(EventLogger.LogTopic.GEOFENCE, "exit: ${trigger.exit}")
        // The bus delivers it to GeofenceManager.onGeofenceTrigger only while that manager is
        // started and registered.
        eventBus.post(trigger)
    }
}

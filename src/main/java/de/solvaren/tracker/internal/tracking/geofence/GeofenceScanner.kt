/*
 * Converts a delivered geofencing event into a GeofenceTrigger stamped with the caller's time.
 */
package de.solvaren.tracker.internal.tracking.geofence

import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingEvent
import de.solvaren.tracker.internal.core.events.batch.GeofenceTrigger

/** Reads the geofence event the system delivered; null for errors. */
class GeofenceScanner {
    fun scan(event: GeofencingEvent?, timestamp: Long): GeofenceTrigger? {
        // A null event or one with an error yields null, so callers post nothing; e.g. an enter
        // transition yields exit = false.
        if (event == null || event.hasError()) return null
        val location = event.triggeringLocation
        return GeofenceTrigger(
            timestamp,
            event.geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT,
            location?.latitude,
            location?.longitude
        )
    }
}

/*
 * Reacts to location-provider changes by asking the state machine to resume or pause tracking,
 * with LOCATION_SERVICE as the reason.
 */
package de.solvaren.tracker.internal.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import de.solvaren.tracker.control.TrackingStateMachine
import de.solvaren.tracker.injection.TrackerHolder
import de.solvaren.tracker.injection.system.LocationServiceManager
import de.solvaren.tracker.internal.core.events.batch.ToggleTracking

/** Location service switched off: pause tracking; switched on again: resume. */
class LocationServiceReceiver : BroadcastReceiver() {
    /**
     * Filled by injectLocationServiceReceiver on each broadcast; using them before that makes
     * lateinit throw.
     */
    lateinit var locationServiceManager: LocationServiceManager
    lateinit var trackingStateMachine: TrackingStateMachine

    override fun onReceive(context: Context, intent: Intent) {
        // Any RuntimeException from getTracker drops the broadcast.
        val tracker = try {
            TrackerHolder.getTracker()
        } catch (e: RuntimeException) {
            return
        }
        tracker.injectLocationServiceReceiver(this)
        // Reads the current provider state instead of the intent, so every change re-checks; e.g.
        // GPS off with network on still resumes.
        if (locationServiceManager.isLocationServiceEnabled()) {
            trackingStateMachine.requestResume(ToggleTracking.Reason.LOCATION_SERVICE)
        } else {
            trackingStateMachine.requestPause(ToggleTracking.Reason.LOCATION_SERVICE)
        }
    }
}

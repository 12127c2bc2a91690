package de.solvaren.tracker.internal.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import de.solvaren.tracker.control.TrackingStateMachine
import de.solvaren.tracker.injection.TrackerHolder

/**
 * After a boot or an update, registrations with the system are gone: the state machine applies
 * its saved state to the components again. Does nothing until SolvaRen.with() has run.
 */
class BootAppUpdateReceiver : BroadcastReceiver() {
    lateinit var trackingStateMachine: TrackingStateMachine

    override fun onReceive(context: Context, intent: Intent) {
        val tracker = try {
            TrackerHolder.getTracker()
        } catch (e: IllegalStateException) {
            return
        }
        tracker.injectBootAppUpdateReceiver(this)
        trackingStateMachine.start()
    }
}

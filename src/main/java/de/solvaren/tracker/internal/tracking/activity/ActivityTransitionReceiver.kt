/*
 * Turns each activity-transition broadcast into an ActivityResultEvent on the event bus.
 */
package de.solvaren.tracker.internal.tracking.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import de.solvaren.tracker.core.bus.EventBus
import de.solvaren.tracker.injection.TrackerHolder

/** Receives the activity transition PendingIntent and posts the result for ActivityTransitionTracker. */
class ActivityTransitionReceiver : BroadcastReceiver() {
    lateinit var tracker: ActivityTransitionHandler
    lateinit var eventBus: EventBus

    override fun onReceive(context: Context, intent: Intent) {
        // Injection must come first, since both fields are lateinit and empty until then.
        TrackerHolder.getTracker().injectActivityTransitionReceiver(this)
        // Intents without a result post nothing.
        tracker.handle(intent)?.let { eventBus.post(it) }
    }
}

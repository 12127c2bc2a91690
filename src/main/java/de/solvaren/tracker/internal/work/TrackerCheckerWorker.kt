/*
 * Periodically refreshes the EventStore and sends a Heartbeat through the Messenger.
 */
package de.solvaren.tracker.internal.work

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import de.solvaren.tracker.core.data.events.EventStore
import de.solvaren.tracker.core.data.messaging.Messenger
import de.solvaren.tracker.injection.TrackerHolder

/** The periodic watchdog: re-takes the clock offset and reports that the tracker is alive. */
class TrackerCheckerWorker(context: Context, params: WorkerParameters) : Worker(context, params) {
    lateinit var eventStore: EventStore
    lateinit var messenger: Messenger

    override fun doWork(): Result {
        TrackerHolder.getTracker().injectTrackerCheckerWorker(this)
        // Refresh comes first so the heartbeat's timestamp uses the new offset.
        eventStore.refresh()
        messenger.send(Heartbeat(eventStore.now()))
        // Always succeeds.
        return Result.success()
    }

    /**
     * Carries only the time of the check, as EventStore reports it.
     */
    data class Heartbeat(val timestamp: Long)
}

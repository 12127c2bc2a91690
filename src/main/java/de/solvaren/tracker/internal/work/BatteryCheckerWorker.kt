/*
 * Takes the current battery state once per run and posts it as one BatteryEvent, paired with the
 * battery-settings reading.
 */
package de.solvaren.tracker.internal.work

import android.app.Application
import android.content.Context
import android.content.IntentFilter
import androidx.work.Worker
import androidx.work.WorkerParameters
import de.solvaren.tracker.battery.BatteryEventFactory
import de.solvaren.tracker.common.events.BatteryEvent
import de.solvaren.tracker.core.bus.EventBus
import de.solvaren.tracker.core.data.events.EventStore
import de.solvaren.tracker.core.data.messaging.Messenger
import de.solvaren.tracker.injection.TrackerHolder

/** Reads the sticky battery broadcast and posts it for BatteryCheckerScheduler to store. */
class BatteryCheckerWorker(context: Context, params: WorkerParameters) : Worker(context, params) {
    lateinit var eventStore: EventStore
    lateinit var messenger: Messenger
    lateinit var eventBus: EventBus
    lateinit var application: Application
    lateinit var batteryEventFactory: BatteryEventFactory
    lateinit var batteryFilter: IntentFilter

    override fun doWork(): Result {
        // WorkManager builds the worker with only context and parameters, so the lateinit fields
        // are filled here before any use.
        TrackerHolder.getTracker().injectBatteryCheckerWorker(this)
        // Passing a null receiver returns the last sticky broadcast matching the filter without
        // registering anything; a null result asks WorkManager to retry later.
        val batteryState = application.registerReceiver(null, batteryFilter) ?: return Result.retry()
        // Both events share one timestamp, so the reading and the settings line up.
        val now = eventStore.now()
        eventBus.post(
            BatteryEvent(
                batteryEventFactory.createBattery(now, batteryState),
                batteryEventFactory.createBatterySettings(now)
            )
        )
        return Result.success()
    }
}

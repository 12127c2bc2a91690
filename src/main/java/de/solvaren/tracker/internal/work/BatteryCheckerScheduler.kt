/*
 * Schedules a periodic battery-check job with WorkManager and, while started, listens on the event
 * bus for battery events. It stores each event's battery reading and settings through the event
 * repository. start registers for events, builds the request and enqueues it under one unique
 * name, with a policy chosen from a version stored in the battery monitor. stop cancels that work
 * and unregisters. Storage runs in coroutines on its own scope, so the main-thread event handler
 * returns without waiting for it.
 */
package de.solvaren.tracker.internal.work

import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager

import de.solvaren.tracker.core.bus.EventBus
import de.solvaren.tracker.context.ContextProvider
import de.solvaren.tracker.common.events.BatteryEvent
import de.solvaren.tracker.persistence.factory.EventRepository
import de.solvaren.tracker.core.data.monitor.BatteryMonitor
import de.solvaren.tracker.internal.core.events.batch.Battery
import de.solvaren.tracker.internal.core.events.batch.BatterySettings

import java.util.concurrent.TimeUnit

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Singleton
class BatteryCheckerScheduler @Inject
constructor(
    private val workManager: WorkManager,
    private val session: BatteryMonitor,
    private val eventRepository: EventRepository,
    private val eventBus: EventBus,
    contextProvider: ContextProvider,
) {
    // SupervisorJob keeps one failing record from cancelling the scope, so later events are still
    // stored.
    private val scope = CoroutineScope(SupervisorJob() + contextProvider.jobContext)

    // Replaces the existing periodic work once when the stored version is older than the current one.
    private fun resolvePolicy(): ExistingPeriodicWorkPolicy {
        return if (session.batteryCheckerVersion < VERSION) {
            session.batteryCheckerVersion = VERSION
            ExistingPeriodicWorkPolicy.REPLACE
        } else {
            ExistingPeriodicWorkPolicy.KEEP
        }
    }

    private fun forwardBattery(battery: Battery) {
        scope.launch {
            eventRepository.record(battery)
        }
    }

    private fun forwardBatterySettings(settings: BatterySettings) {
        scope.launch {
            eventRepository.record(settings)
        }
    }

    // The job runs at most once per 30-minute period, inside the last 15 minutes of that period
    // (the flex window).
    private fun buildPeriodicRequest(): PeriodicWorkRequest {
        return PeriodicWorkRequest.Builder(
            BatteryCheckerWorker::class.java,
            30, TimeUnit.MINUTES,
            15, TimeUnit.MINUTES
        )
            .build()
    }

    fun start() {
        eventBus.register(this)
        val periodicWorkRequest = buildPeriodicRequest()
        // resolvePolicy is called only here because it writes the version as a side effect: with a
        // stored 0, the first start gets REPLACE and stores 1, and every later start gets KEEP.
        val policy = resolvePolicy()
        workManager.enqueueUniquePeriodicWork(TAG, policy, periodicWorkRequest)
    }

    // After this cancel, KEEP finds no work under TAG, so the next start enqueues a fresh request.
    fun stop() {
        workManager.cancelUniqueWork(TAG)
        eventBus.unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBatteryEvent(event: BatteryEvent) {
        forwardBattery(event.battery)
        forwardBatterySettings(event.settings)
    }

    companion object {
        private const val VERSION = 1
        private const val TAG = "solvaren_tracker_battery_checker_work"
    }
}

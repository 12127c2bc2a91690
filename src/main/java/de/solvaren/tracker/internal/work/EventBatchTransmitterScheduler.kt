/*
 * Schedules a periodic job that transmits event batches under one unique name, with a network
 * requirement and an input flag both taken from wifiOnly. schedule builds the input data,
 * constraints and request, then picks REPLACE or KEEP from a version stored in the battery
 * monitor. cancel removes the work by the same name.
 */
package de.solvaren.tracker.internal.work

import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager

import de.solvaren.tracker.core.data.monitor.BatteryMonitor

import java.util.concurrent.TimeUnit

import javax.inject.Inject
import javax.inject.Singleton

import kotlin.jvm.JvmOverloads

@Singleton
class EventBatchTransmitterScheduler @Inject
constructor(
    private val workManager: WorkManager,
    private val session: BatteryMonitor,
) {
    // Wi-Fi-only maps to an unmetered network; otherwise any connection is enough.
    private fun buildConstraints(wifiOnly: Boolean): Constraints {
        return Constraints.Builder()
            .setRequiredNetworkType(if (wifiOnly) NetworkType.UNMETERED else NetworkType.CONNECTED)
            .build()
    }

    private fun buildPeriodicRequest(data: Data, constraints: Constraints): PeriodicWorkRequest {
        return PeriodicWorkRequest.Builder(
            EventBatchTransmitterWorker::class.java,
            30, TimeUnit.MINUTES,
            15, TimeUnit.MINUTES
        )
            .setInputData(data)
            .setConstraints(constraints)
            .build()
    }

    private fun buildInputData(wifiOnly: Boolean): Data {
        return Data.Builder()
            .putBoolean("extra_wifi_only", wifiOnly)
            .build()
    }

    // Replaces the existing periodic work when forced or when the stored version is older than the current one.
    private fun resolvePolicy(force: Boolean): ExistingPeriodicWorkPolicy {
        // With KEEP, an already queued job keeps its old constraints and input, so a changed
        // wifiOnly only takes effect when force is true or the version check fires.
        return if (force || session.transmitterVersion < VERSION) {
            session.transmitterVersion = VERSION
            ExistingPeriodicWorkPolicy.REPLACE
        } else {
            ExistingPeriodicWorkPolicy.KEEP
        }
    }

    fun cancel() {
        workManager.cancelUniqueWork(TAG)
    }

    // JvmOverloads gives Java callers schedule(wifiOnly) with force set to false.
    @JvmOverloads
    fun schedule(wifiOnly: Boolean, force: Boolean = false) {
        val data = buildInputData(wifiOnly)
        val constraints = buildConstraints(wifiOnly)
        val periodicWorkRequest = buildPeriodicRequest(data, constraints)
        val policy = resolvePolicy(force)
        workManager.enqueueUniquePeriodicWork(TAG, policy, periodicWorkRequest)
    }

    companion object {
        private const val VERSION = 1
        private const val TAG = "solvaren_tracker_event_batch_transmitter_work"
    }
}

/*
 * Enqueues a one-time transmission job to run after a 5-second delay, under one unique name.
 */
package de.solvaren.tracker.internal.work

import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

import java.util.concurrent.TimeUnit

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class InitialTransmitterScheduler @Inject
constructor(
    private val workManager: WorkManager,
) {
    fun schedule() {
        val oneTimeWorkRequest =
            OneTimeWorkRequest.Builder(InitialTransmitterWorker::class.java)
                .setInitialDelay(5, TimeUnit.SECONDS)
                .build()
        // REPLACE cancels a still pending request, so calls in quick succession restart the delay
        // and only the last one runs.
        workManager.enqueueUniqueWork(TAG, ExistingWorkPolicy.REPLACE, oneTimeWorkRequest)
    }

    companion object {
        private const val TAG = "solvaren_tracker_initial_transmitter_work"
    }
}

/*
 * Runs one upload from WorkManager right after start, on any network, passing FIRST_PAGE_SIZE as
 * the first page size.
 */
package de.solvaren.tracker.internal.work

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import de.solvaren.tracker.core.data.events.EventStore
import de.solvaren.tracker.core.data.messaging.Messenger
import de.solvaren.tracker.injection.TrackerHolder
import de.solvaren.tracker.internal.network.EventBatchUploader
import kotlinx.coroutines.runBlocking

/** Shortly after start, sends one small first batch. */
class InitialTransmitterWorker(context: Context, params: WorkerParameters) : Worker(context, params) {
    lateinit var eventStore: EventStore
    lateinit var messenger: Messenger
    lateinit var eventBatchUploader: EventBatchUploader

    override fun doWork(): Result {
        TrackerHolder.getTracker().injectInitialTransmitterWorker(this)
        runBlocking {
            // wifiOnly is false here, and unlike EventBatchTransmitterWorker no vacuum follows.
            eventBatchUploader.startTransmission(eventStore.now(), false, nextFirstPageSize = FIRST_PAGE_SIZE)
        }
        // Reports success regardless of the upload outcome.
        return Result.success()
    }

    private companion object {
        /**
         * Passed as nextFirstPageSize; EventBatchTransmitterWorker leaves that argument at its
         * default.
         */
        const val FIRST_PAGE_SIZE = 100
    }
}

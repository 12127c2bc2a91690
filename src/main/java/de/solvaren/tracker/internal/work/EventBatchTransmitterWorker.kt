/*
 * Runs the batch upload from WorkManager, reading the Wi-Fi-only choice from the work input, and
 * compacts the database afterwards.
 */
package de.solvaren.tracker.internal.work

import android.app.Application
import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import de.solvaren.tracker.core.data.events.EventStore
import de.solvaren.tracker.core.data.messaging.Messenger
import de.solvaren.tracker.factory.EventLogger
import de.solvaren.tracker.injection.TrackerHolder
import de.solvaren.tracker.injection.system.ClientSession
import de.solvaren.tracker.internal.network.EventBatchUploader
import de.solvaren.tracker.internal.persistence.database.DatabaseProvider
import kotlinx.coroutines.runBlocking

/** Uploads the events due now in batches (Wi-Fi only if scheduled so), then compacts the store. */
class EventBatchTransmitterWorker(context: Context, params: WorkerParameters) : Worker(context, params) {
    lateinit var eventStore: EventStore
    lateinit var messenger: Messenger
    lateinit var eventLogger: EventLogger
    lateinit var clientSession: ClientSession
    lateinit var eventBatchUploader: EventBatchUploader
    lateinit var databaseProvider: DatabaseProvider
    lateinit var application: Application

    override fun doWork(): Result {
        TrackerHolder.getTracker().injectEventBatchTransmitterWorker(this)
        // A missing "extra_wifi_only" key defaults to false, so any network is allowed.
        val wifiOnly = inputData.getBoolean("extra_wifi_only", false)
        // doWork runs on a WorkManager background thread, so blocking on the suspend calls keeps
        // the work alive until both finish, upload first and vacuum second.
        runBlocking {
            eventBatchUploader.startTransmission(eventStore.now(), wifiOnly)
            databaseProvider.vacuumIfLarge()
        }
        // Success is returned whatever the upload achieved; an exception thrown inside runBlocking
        // leaves doWork instead.
        return Result.success()
    }
}

/*
 * Runs a periodic sync under WorkManager. startWork hands performSync to a new thread and returns
 * a future that performSync resolves. performSync checks network, token and app version, then
 * starts the step counter service and SolvaRenManager. It runs the SyncJobBuilder distance and
 * Google Fit jobs in sorted order and records each finished job's time in SharedTimeStore.
 * Broadcasts announce start, success and failure. scheduleSync and cancelSync enqueue or cancel
 * the unique periodic request named TAG.
 */
package com.zenrania.changers.service.sync

import android.accounts.Account
import android.content.Context
import android.content.Intent
import androidx.concurrent.futures.ResolvableFuture
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ListenableWorker
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.zenrania.changers.app.App
import com.zenrania.changers.data.couchbase.SharedTimeStore
import com.zenrania.changers.auth.AuthTokenCache
import com.zenrania.changers.fitness.SolvaRenManager
import com.zenrania.changers.presentation.login.AccountAuthenticator
import com.zenrania.changers.service.stepcounter.StepCounterService
import com.zenrania.changers.view.shared.ViewUtils2
import com.zenrania.commonclient.format.ChangersLogger
import com.google.common.util.concurrent.ListenableFuture
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat
import java.util.concurrent.TimeUnit

/**
 * This class handles synchronization of the app's data with the server
 */
class SyncWorker(appContext: Context, params: WorkerParameters) :
    ListenableWorker(appContext, params) {

    /**
     * WorkManager calls startWork on the main thread, so the sync runs on its own thread. The
     * returned future stays pending until performSync sets a result.
     */
    override fun startWork(): ListenableFuture<Result> {
        val future = ResolvableFuture.create<Result>()

        object : Thread() {
            override fun run() {
                super.run()
                performSync(future)
            }
        }.start()

        return future
    }

    /**
     * Checks run in order and stop at the first failure. storeToken also writes the fetched token
     * into AuthTokenCache, which performSync reads next.
     */
    private fun shouldSkipSync(context: Context, account: Account?): Boolean {
        return when {
            !ViewUtils2.isNetworkAvailable(context) -> {
                ChangersLogger.logMessage(TAG, "Not connected")
                true
            }
            !storeToken(account) -> {
                ChangersLogger.logMessage(TAG, "Invalid token")
                true
            }
            !isVersionSupported() -> {
                ChangersLogger.logMessage(TAG, "Outdated version")
                ChangersLogger.logInfo("outdated_version_trying_to_sync")
                true
            }
            else -> false
        }
    }

    private fun performSync(future: ResolvableFuture<Result>) {
        val context = App.appContext
        try {

            val account: Account? = AccountAuthenticator.getAccount(context)

            ChangersLogger.logMessage(TAG, "Synchronizing ${account?.name}")

            // Skipped runs report success, so WorkManager waits for the next period rather than
            // retrying.
            if (shouldSkipSync(context, account)) {
                future.set(Result.success())
                return
            }

            val authTokenCache = AuthTokenCache
            val userToken = authTokenCache.load()
            if (userToken.isBlank()) {
                future.set(Result.success())
                return
            }

            val jobBuilder = SyncJobBuilder(authTokenCache, null)

            StepCounterService.setupForegroundService(context)

            SolvaRenManager.startSolvaRen()

            context.sendBroadcast(Intent("com.zenrania.changers.ACTION_SYNC_STARTED"))

            // Merging into a set drops duplicate jobs before sorting them by their natural order.
            val synchronizationJobs = jobBuilder.getDistanceTasks().toMutableSet().apply {
                addAll(jobBuilder.getGoogleFitTasks())
            }.sorted()

            ChangersLogger.logMessage(TAG, "Performing sync…")

            for (job in synchronizationJobs) {
                ChangersLogger.logMessage(TAG, "Executing: ${job.key()}. Last executed: ${
                    DateTime(
                        job.lastExecutedMillis()
                    ).toString(DateTimeFormat.fullDateTime())
                }")
                // The time is stored only when an attempt returns true, so failed jobs keep their
                // previous time.
                if (retryUpToThreeTimes(job::execute)) {
                    val time = DateTime.now()
                    SharedTimeStore.put(job.key(), time.millis)
                }
            }

            context.sendBroadcast(Intent("com.zenrania.changers.ACTION_FINISHED_SYNC_SUCCESS"))

            App.prefs.firstSyncFinished = true

            future.set(Result.success())
        } catch (e: Exception) {
            ChangersLogger.logException(TAG, e)
            context.sendBroadcast(Intent("com.zenrania.changers.ACTION_FINISHED_SYNC_FAIL"))
            future.set(Result.failure())
        }

    }

    /**
     * True only when an account exists and yields a non-blank token, which is then cached.
     */
    private fun storeToken(account: Account?): Boolean {
        var result = false
        account?.let {
            val token = AccountAuthenticator.fetchAuthToken(account)
            if (!token.isNullOrBlank()) {
                AuthTokenCache.write(token)
                result = true
            }
        }
        return result
    }

    private fun isVersionSupported(): Boolean {
        ChangersLogger.logMessage(TAG, "versionNeedingUpgrade: ${App.prefs.versionNeedingUpgrade}, current version: $CURRENT_VERSION")
        // Sync is allowed only while the stored versionNeedingUpgrade is below CURRENT_VERSION.
        return App.prefs.versionNeedingUpgrade < CURRENT_VERSION
    }

    companion object {

        private val TAG = SyncWorker::class.java.canonicalName!!

        private val DEBUG = false

        private const val CURRENT_VERSION = 5309

        /**
         * Runs the function up to three times, waiting a second after each failed attempt.
         */
        @Throws(InterruptedException::class)
        private fun retryUpToThreeTimes(function: () -> Boolean): Boolean {
            // Exceptions count as failure. With three failures the sleep also follows the last
            // attempt. The loop runs attempt, sleep, retries becomes 1; attempt, sleep, 2;
            // attempt, sleep, 3, then returns false.
            val maxRetries = 3
            var retries = 0
            var success: Boolean
            do {
                success = false
                try {
                    success = function.invoke()
                } catch (e: Throwable) {
                    // NOOP
                }
                if (success) {
                    return success
                }
                Thread.sleep(1_000)
            } while (++retries < maxRetries)
            return success
        }

        fun cancelSync() {
            // Cancels every request tagged TAG, including the one scheduleSync enqueues.
            WorkManager.getInstance().cancelAllWorkByTag(TAG)
        }

        fun scheduleSync() {
            ChangersLogger.logMessage(TAG, "Setup SyncWorker ($TAG)")
            val constraints = Constraints.Builder()
                .setRequiresBatteryNotLow(true)
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            // With DEBUG false the period is 6 hours and the flex window 359 minutes. Each run may
            // start anywhere in the last 359 minutes of a period.
            val period: Long = if (DEBUG) 60 else 6 * 60
            val timeUnit: TimeUnit = if (DEBUG) TimeUnit.SECONDS else TimeUnit.MINUTES

            val flexInterval: Long = if (DEBUG) 59 else 6 * 60 - 1
            val flexUnit: TimeUnit = if (DEBUG) TimeUnit.SECONDS else TimeUnit.MINUTES

            val saveData = PeriodicWorkRequest.Builder(
                SyncWorker::class.java,
                period,
                timeUnit,
                flexInterval,
                flexUnit
            ).addTag(TAG).setConstraints(constraints).build()

            // KEEP leaves an already enqueued request with this name unchanged, so repeated calls
            // do not reset its schedule.
            WorkManager.getInstance().enqueueUniquePeriodicWork(
                TAG,
                ExistingPeriodicWorkPolicy.KEEP,
                saveData
            )

            ChangersLogger.logMessage(TAG, "Scheduled: SyncWorker ($TAG)!")
        }
    }
}

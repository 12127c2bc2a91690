/*
 * Builds sync jobs that push locally recorded step and fitness data to the server and refresh
 * cached transactions and charity progress. Each worker function returns a Boolean and is wrapped
 * by createTask into a SyncJob named after the function reference. The public getters group these
 * jobs into sorted sets or return a single one. submitSteps only runs when the step counter is the
 * walking source; it sends unsent steps, then reloads transactions and clears the dirty flags.
 * updateCharity compares the stored charity record with a freshly read one and sets preference
 * flags from the difference.
 */
package com.zenrania.changers.service.sync

import com.zenrania.changers.app.App
import com.zenrania.changers.storage.Storage
import com.zenrania.changers.data.couchbase.SequenceStoreImpl
import com.zenrania.changers.data.couchbase.SharedTimeStore
import com.zenrania.changers.data.couchbase.TrackingStatusRepository
import com.zenrania.changers.data.charity.CharityRepository
import com.zenrania.changers.data.steps.StepsDataMapper
import com.zenrania.changers.data.web.shared.ServerConfig
import com.zenrania.changers.domain.model.statistics.Charity
import com.zenrania.changers.domain.model.tracking.TrackingSource
import com.zenrania.changers.domain.model.tracking.TransactionType
import com.zenrania.changers.domain.model.transaction.ReadTransactions
import com.zenrania.changers.domain.usecase.statistics.ReadCharity
import com.zenrania.changers.fitness.FitnessSyncManager
import com.zenrania.changers.service.stepcounter.StepCounterDataService
import com.zenrania.changers.service.webapi.handleErrorResponse
import com.zenrania.changers.service.webapi.tracking.TrackingApi
import com.zenrania.changers.shared.callback.EmptyReadCallback
import com.zenrania.changers.shared.callback.FunctionReadCallback
import com.zenrania.changers.view.main.TopLevelActivity
import com.zenrania.changers.view.shared.CategoryResources
import com.zenrania.changers.view.shared.RepositoryProvider
import com.zenrania.commonclient.format.AppLogger
import com.zenrania.commonclient.format.ValueFormatter

import java.util.Locale
import java.util.SortedSet

import kotlin.reflect.KFunction0

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

import org.joda.time.DateTime
import org.joda.time.LocalDate

/**
 * The token storage is shared by the tracking API and the fitness sync manager; host may be null,
 * in which case the application context is used.
 */
class SyncJobBuilder(authTokenRepo: Storage<String>, private val host: TopLevelActivity?) {

    private companion object {

        private val tagName = "SyncTaskFactory"
    }

    private val api = TrackingApi(authTokenRepo)
    private val tracker = FitnessSyncManager(authTokenRepo)

    private fun submitGoogleFitData(): Boolean {
        // Returns true whatever the fitness upload does, so this job never reports failure.
        tracker.retrieveAndSendData(host ?: App.appContext)
        return true
    }

    private fun submitSteps(): Boolean {
        // When another source tracks walking, this returns true so the job counts as done without
        // sending anything.
        if (!StepCounterCheck())
            return true
        var success = true
        val data = StepCounterDataService(
            StepsDataMapper(App.couchbase)
        )

        // Dirty steps are the records not yet confirmed by the server; an empty list ends the job
        // early with no network call.
        val steps = data.dirtySteps()

        if (steps.isEmpty()) {
            AppLogger.instance.logMessage(tagName, "no dirty steps")
            return true
        }

        val response = api.sendSteps(steps).execute()

        val body = response.body()
        val message = "SUBMIT STEPS ~~~" + String.format(Locale.US,
            "\n\trequest success? %b" +
                    "\n\tisSuccessful? %b" +
                    "\n\tresponse code: %d" +
                    "\n\tresponse body:%s",
            response.isSuccessful,
            body?.isSuccessful ?: false,
            response.code(),
            body.toString())
        AppLogger.instance.logMessage(tagName, message)
        // A successful HTTP response with a null body counts as success, because
        // body?.isSuccessful == false is false for null.
        if (!response.isSuccessful || body?.isSuccessful == false) {
            handleErrorResponse(response, api)
            success = false
        } else {
            // Reload the transactions from the earliest submitted date up to today
            val start = ValueFormatter.instance.earliestDate(response.body()?.data
                ?: emptyList()).toString("yyyy-MM-dd")

            // The end date uses the server's timezone so the reload range matches the server's
            // days.
            val end = DateTime.now(ServerConfig.serverTimezone).toString("yyyy-MM-dd")

            // The result goes to an EmptyReadCallback and is not used here; all transaction types
            // and category slugs are requested.
            ReadTransactions(
                EmptyReadCallback(),
                CoroutineScope(Dispatchers.IO),
                CoroutineScope(Dispatchers.Main),
                RepositoryProvider.instance.provideActivityCacheRepository(),
                SharedTimeStore,
                SequenceStoreImpl,
                start,
                end,
                TransactionType.all().map { it.code },
                CategoryResources.instance.categorySlugs()
            ).perform()
            AppLogger.instance.logMessage(tagName, "Steps submitted...[\n")
            response.body()?.data?.forEach {
                AppLogger.instance.logMessage(tagName, "\t$it")
            }
            AppLogger.instance.logMessage(tagName, "]")

            // Flags are cleared only on this success path; after a failure the records stay dirty
            // and are sent again on the next run.
            for (stepsData in steps) {
                AppLogger.instance.logMessage(tagName, "setting dirty=false in $stepsData after submitting")
                data.save(stepsData.copy(dirty = false))
            }
        }


        return success
    }

    private object StepCounterCheck : () -> Boolean {

        override fun invoke(): Boolean {

            val status = TrackingStatusRepository(App.couchbase).findByTransactionTypeCode(
                TransactionType.ACTIVITY_WALKING.code)

            // With no tracking status stored, the comparison is false and step submission is
            // skipped.
            return (status?.sourceId == TrackingSource.STEP_COUNTER)
        }
    }

    private fun updateCharity(): Boolean {

        // The previous charity is read before the refresh so the callback can compare old and new
        // values.
        val oldCharity = CharityRepository(App.couchbase).findAll().firstOrNull()

        ReadCharity(
            callback = FunctionReadCallback(callback = { new: Charity? ->
                if (new != null) {
                    AppLogger.instance.logMessage(tagName, "Got charity stats. Looking into notifications.")
                    // tree planting
                    if (new.hasTreePlantingProjectId()) {
                        // from 0 to 1, that is the first tree planted
                        val oldTrees: Int? = oldCharity?.treePlanting?.project?.user?.trees?.toInt()
                        val newTrees = new.treePlanting?.project?.user?.trees?.toInt() ?: 0

                        // With no previous tree count, no tree flag is set. If old is 0 and new is
                        // 3, only firstTreePlanted is set. If old is 2 and new is 5,
                        // newTreesPlanted grows by 3.
                        if (oldTrees != null) {
                            if (oldTrees == 0 && newTrees > 0) {
                                AppLogger.instance.logMessage(tagName, "First tree planted.")
                                App.prefs.firstTreePlanted = true
                            } else if (newTrees > oldTrees) {
                                App.prefs.newTreesPlanted =
                                    (App.prefs.newTreesPlanted + (newTrees - oldTrees))
                                AppLogger.instance.logMessage(tagName, "New trees.")
                            }
                        }
                    }
                    // donation project
                    if (oldCharity?.hasDonationProjectId() == true) {
                        val oldUnitsLeft =
                            oldCharity.donation?.project?.user?.unitsLeft?.toInt() ?: 0
                        val newUnitsLeft = new.donation?.project?.user?.unitsLeft?.toInt() ?: 0
                        // The flag is reassigned on every refresh, so it is also reset to false.
                        // If old unitsLeft is 9 and new is 10, it becomes true; if old is 12, it
                        // becomes false.
                        App.prefs.firstCashMilestoneReached = (oldUnitsLeft + 1 <= 10) && (newUnitsLeft >= 10)
                    }
                    val oldCharityMoney = oldCharity?.donation?.project?.organisation?.amount
                    val newCharityMoney = new.donation?.project?.organisation?.amount
                    val charityGoal = new.donation?.project?.goal

                    // Flags change only when all three amounts are known and the organisation
                    // amount has grown.
                    if (oldCharityMoney != null && newCharityMoney != null && charityGoal != null) {

                        if (newCharityMoney > oldCharityMoney) {

                            // With a goal of 100, a new amount of 120 sets maxDonationReached. An
                            // amount of 60 sets halfDonationReached and clears max. An amount of
                            // 30 resets both notified flags.
                            if (newCharityMoney >= charityGoal) {
                                // Charity goal reached
                                App.prefs.maxDonationReached = true
                            } else if (newCharityMoney >= charityGoal / 2) {
                                // Charity goal > 50%
                                App.prefs.halfDonationReached = true
                                App.prefs.maxDonationReached = false
                            } else {
                                // Charity < 50% of goal
                                App.prefs.halfDonationNotified = false
                                App.prefs.maxDonationNotified = false
                            }
                        }
                    }
                }

            }),
            executor = CoroutineScope(Dispatchers.IO),
            mainThread = CoroutineScope(Dispatchers.Main),
            repo = RepositoryProvider.instance.provideGroupMembersRepository(),
            lastUpdateTable = SharedTimeStore,
            lastFailureTable = SequenceStoreImpl,
            forceRefresh = false
        ).perform()


        // Returns true regardless of what the charity read produces.
        return true
    }

    private fun updateLastWeeksDistance(): Boolean {

        // Uses the device's local date. If today is the 20th, the range runs from the 6th through
        // the 21st, covering two weeks plus today.
        val today = LocalDate.now()
        val start = today.minusDays(14)
        val end = today.plusDays(1)

        ReadTransactions(
            EmptyReadCallback(),
            CoroutineScope(Dispatchers.IO),
            CoroutineScope(Dispatchers.Main),
            RepositoryProvider.instance.provideActivityCacheRepository(),
            SharedTimeStore,
            SequenceStoreImpl,
            start.toString("yyyy-MM-dd"),
            end.toString("yyyy-MM-dd"),
            TransactionType.all().map { it.code },
            CategoryResources.instance.categorySlugs()
        ).perform()

        return true
    }

    private fun createTask(fn: KFunction0<Boolean>, recurring: Boolean = false): SyncJob {
        // The job name is the Kotlin function name, for example "submitSteps".
        return SyncJob(fn.name, fn, recurring)
    }

    /**
     * Both jobs are recurring. The set is ordered by SyncJob's own comparison, so jobs that
     * compare equal collapse into one.
     */
    fun getGoogleFitTasks(): SortedSet<SyncJob> {
        return sequenceOf(
            this::submitSteps,
            this::submitGoogleFitData
        ).map { createTask(it, true) }.toSortedSet()
    }

    /**
     * These jobs are not recurring.
     */
    fun getDistanceTasks(): SortedSet<SyncJob> {
        return sequenceOf(
            this::updateLastWeeksDistance,
            this::updateCharity
        ).map { createTask(it) }.toSortedSet()
    }

    /**
     * Builds the same recurring submitSteps job that getGoogleFitTasks includes.
     */
    fun getSubmitStepsTask(): SyncJob {
        return createTask(this::submitSteps, true)
    }
}

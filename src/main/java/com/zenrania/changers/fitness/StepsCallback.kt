/*
 * Turns per-day Google Fit step data into walking activity records, submits them to the backend,
 * and reports progress to an optional TextView. Each map entry holds a day's [steps, move
 * minutes], which becomes one ActivityData with a distance derived from the steps. The records are
 * logged, echoed to the view, then sent through outer.api with the cached auth token. On success,
 * SubmitCallback works on an IO coroutine: it logs the accepted responses, forces a re-read of
 * transactions from the earliest accepted date to today, echoes the results to the view, and asks
 * a TopLevelActivity context to refresh on the main thread.
 */
package com.zenrania.changers.fitness

import android.content.Context
import android.widget.TextView
import com.zenrania.changers.data.couchbase.SequenceStoreImpl
import com.zenrania.changers.data.couchbase.SharedTimeStore
import com.zenrania.changers.data.web.errorhandling.ErrorInfo
import com.zenrania.changers.data.web.shared.ServerConfig
import com.zenrania.changers.data.web.tracking.ITrackingApi
import com.zenrania.changers.domain.model.activity.CreateMobilityActivityResponse
import com.zenrania.changers.domain.model.shared.Distance
import com.zenrania.changers.domain.model.tracking.TrackingSource
import com.zenrania.changers.domain.model.tracking.TransactionType
import com.zenrania.changers.domain.model.transaction.ReadTransactions
import com.zenrania.changers.auth.AuthTokenCache
import com.zenrania.changers.service.webapi.callbacks.BaseCallback
import com.zenrania.changers.shared.callback.EmptyReadCallback
import com.zenrania.changers.view.main.TopLevelActivity
import com.zenrania.changers.view.shared.CategoryResources
import com.zenrania.changers.view.shared.RepositoryProvider
import com.zenrania.commonclient.format.ChangersLogger
import com.zenrania.commonclient.format.ValueFormatter
import java.util.concurrent.TimeUnit
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.LocalDate

/**
 * Has the same function type as StepsResultHandler's callback parameter, so an instance can be
 * passed to it directly. When view is null, every UI echo is skipped, but logging and submission
 * still run.
 */
class StepsCallback(private val outer: FitnessSyncManager,
                    private val view: TextView?, private val context: Context)
    : ((Map<LocalDate, List<Int>>) -> Unit) {

    /**
     * Inner class so that it can reach the enclosing view and context.
     */
    inner class SubmitCallback :
        BaseCallback<ArrayList<CreateMobilityActivityResponse>>() {
        /**
         * Returns true for every error; shouldSkipDialog below does the same.
         */
        override fun shouldSkipDefaultError(): Boolean {
            return true
        }

        override fun onSuccess(result: ArrayList<CreateMobilityActivityResponse>) {
            // Runs on IO because ReadTransactions.perform is started here; UI updates are posted
            // back to the view or launched on Main.
            GlobalScope.launch(Dispatchers.IO) {
                val tag = FitnessSyncManager::class.simpleName
                ChangersLogger.logMessage(tag, "Google Fit steps submitted: ")

                result.forEach {
                    ChangersLogger.logMessage(tag, "Walking -> date: ${it.startTime}, " +
                            "Steps: ${it.amount}, Distance: ${it.distance}m")
                }

                // The re-read range runs from the earliest date among the accepted responses to
                // today, both formatted as yyyy-MM-dd. Today is taken in the server timezone, not
                // the device's.
                val earliestDate = ValueFormatter.instance.earliestDate(result).toString("yyyy-MM-dd")
                val todayDate = DateTime.now(ServerConfig.serverTimezone).toString("yyyy-MM-dd")


                // forceRefresh = true makes the read bypass any cached range, and
                // EmptyReadCallback discards its result. The read is only there for its side
                // effect on the activity cache.
                val transactionsExecutor = ReadTransactions(
                    EmptyReadCallback(), CoroutineScope(Dispatchers.IO), CoroutineScope(Dispatchers.Main),
                    RepositoryProvider.instance.provideActivityCacheRepository(),
                    SharedTimeStore,
                    SequenceStoreImpl,
                    earliestDate,
                    todayDate,
                    TransactionType.getSortedActivities().map {
                        it.code
                    },
                    CategoryResources.instance.categorySlugs(),
                    forceRefresh = true
                )
                transactionsExecutor.perform()

                // Posted because this code runs on an IO thread, and a TextView may only be
                // changed on the UI thread.
                view?.post {
                    view.append("\n" + "THE BACKEND ACCEPTED THOSE WALKING ACTIVITIES: " + "\n")
                    result.forEachIndexed { index, createMobilityActivityResponse ->
                        view.append("\n${index + 1}. $createMobilityActivityResponse" + "\n")
                    }
                    view.append("\n" + " ======================== " + "\n")
                }

                // The smart cast to TopLevelActivity allows refresh() to be called; it is launched
                // on Main because it touches the UI.
                if (context is TopLevelActivity) {
                    ChangersLogger.logMessage(tag, "Calling Refresh")
                    GlobalScope.launch(Dispatchers.Main) {
                        context.refresh()
                    }
                }
            }
        }

        override fun shouldSkipDialog(errorInfo: ErrorInfo, code: Int): Boolean {
            return true
        }
    }

    /**
     * Each value must hold at least two elements: index 0 is the step count and index 1 is move
     * minutes, the order StepsResultHandler builds. A shorter list throws
     * IndexOutOfBoundsException.
     */
    override fun invoke(stepsDuration: Map<LocalDate, List<Int>>) {
        val trackingActivityDataList = arrayListOf<ITrackingApi.ActivityData>()
        stepsDuration.forEach { (date, stepsDuration) ->
            val sourceId = TrackingSource.GOOGLE_FIT.code
            val activityId = TransactionType.ACTIVITY_WALKING.code.toLong()
            val amount = stepsDuration[0]
            // Distance is estimated from the step count alone and rounded to whole meters when the
            // record is built.
            val distanceFloat = Distance.fromSteps(stepsDuration[0].toDouble()).toMeters()
            // startTime and endTime are both the start of the day in the device's default zone, so
            // each record marks a day; the elapsed time travels in seconds instead.
            val startTime = date.toDateTimeAtStartOfDay(DateTimeZone.getDefault()).toString()
            val endTime = date.toDateTimeAtStartOfDay(DateTimeZone.getDefault()).toString()
            // Converts move minutes to seconds, for example 45 becomes 2700.
            val duration = TimeUnit.MINUTES.toSeconds(stepsDuration[1].toLong())
            trackingActivityDataList.add(
                ITrackingApi.ActivityData(
                    sourceId = sourceId,
                    activityId = activityId,
                    distance = distanceFloat.roundToInt(),
                    amount = amount,
                    startTime = startTime,
                    endTime = endTime,
                    seconds = duration))
        }

        // An empty map sends no request, so SubmitCallback never runs and no transaction refresh
        // occurs.
        if (trackingActivityDataList.isNotEmpty()) {
            trackingActivityDataList.forEachIndexed { index, activityData -> ChangersLogger.logMessage(FitnessSyncManager.tag, "\n${index + 1}. $activityData\n") }
            // The header and the list are posted separately, but posts run in queue order, so the
            // header appears first.
            view?.post {
                view.append("\n" + " ===== SUBMITTING WALKING ACTIVITIES: ===== " + "\n")
            }

            view?.post {
                trackingActivityDataList.forEachIndexed { index, activityData ->
                    view.append("\n${index + 1}. $activityData" + "\n")
                }
            }

            // The result comes back through a new SubmitCallback; the token is whatever
            // AuthTokenCache holds at this moment.
            outer.api.sendActivities(trackingActivityDataList, SubmitCallback(),
                AuthTokenCache.instance.load())
        } else {
            view?.post {
                view.append("\n" + " NO WALKING ACTIVITIES FOUND" + "\n")
            }
            ChangersLogger.logMessage(FitnessSyncManager::class.simpleName, "Google Fit provided no steps. ")
        }
    }

}

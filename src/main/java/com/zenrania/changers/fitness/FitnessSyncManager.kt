package com.zenrania.changers.fitness

import android.widget.TextView
import com.zenrania.changers.auth.AuthTokenCache
import com.zenrania.changers.data.couchbase.SequenceStoreImpl
import com.zenrania.changers.data.couchbase.SharedTimeStore
import com.zenrania.changers.data.web.shared.ServerConfig
import com.zenrania.changers.data.web.tracking.ITrackingApi
import com.zenrania.changers.domain.model.activity.CreateMobilityActivityResponse
import com.zenrania.changers.domain.model.shared.Distance
import com.zenrania.changers.domain.model.tracking.TrackingSource
import com.zenrania.changers.domain.model.tracking.TransactionType
import com.zenrania.changers.domain.model.transaction.ReadTransactions
import com.zenrania.changers.service.webapi.callbacks.BaseCallback
import com.zenrania.changers.shared.callback.EmptyReadCallback
import com.zenrania.changers.view.shared.CategoryResources
import com.zenrania.changers.view.shared.RepositoryProvider
import com.zenrania.commonclient.format.ChangersLogger
import com.zenrania.commonclient.format.ValueFormatter
import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.LocalDate
import java.util.concurrent.TimeUnit
import kotlin.math.roundToInt

/**
 * Hosts the Google Fit subscription listeners and the handler that turns daily cycling totals into
 * activities for the tracking API.
 */
class FitnessSyncManager {


    /**
     * Only the data type name is logged; the exception is dropped and nothing is retried.
     */
    class SubscribeFailureListener(private val dataType: DataType) : OnFailureListener {
        override fun onFailure(it: Exception) {
            ChangersLogger.logMessage(tag, "There was a problem subscribing to ${dataType.name}.")
        }
    }

    class SubscribeSuccessListener(private val dataType: DataType) : OnSuccessListener<Void> {
        override fun onSuccess(v: Void?) {
            ChangersLogger.logMessage(tag, "Successfully subscribed to ${dataType.name}!")
        }
    }

    /**
     * The map gives each day's cycling distance and its duration in minutes. The view is optional
     * and only receives status text.
     */
    class CyclingHandler(private val fitnessSync: FitnessSyncManager, val view: TextView?) :
            (Map<LocalDate, Pair<Distance, Long>>) -> Unit {
        override fun invoke(cyclingDistances: Map<LocalDate, Pair<Distance, Long>>) {
            // Days with zero distance are dropped, so an all-zero map sends no request.
            val values = cyclingDistances.filterValues { it.first.toMeters() > 0.0 }
            // The amount and the distance are both the rounded meters. Each day is stamped at UTC
            // midnight in Unix seconds. For example, 1234.6 m over 45 min gives amount=1235,
            // distance=1235, duration=2700 s.
            val activities = values.map { (date, distance) ->
                ITrackingApi.ActivityData(
                        TrackingSource.GOOGLE_FIT.code,
                        TransactionType.ACTIVITY_CYCLING.code.toLong(),
                        amount = distance.first.toMeters().roundToInt(),
                        distance = distance.first.toMeters().roundToInt(),
                        calories = null,
                        co2 = null,
                        timestamp = ValueFormatter.toUnixSeconds(date.toDateTimeAtStartOfDay(DateTimeZone.UTC)),
                        duration = TimeUnit.MINUTES.toSeconds(distance.second)
                )
            }
            if (activities.isNotEmpty()) {
                for (activity in activities) {
                    // The timestamp is multiplied to milliseconds for the log only; a null
                    // timestamp logs as 0.
                    ChangersLogger.logMessage(FitnessSyncManager::class.simpleName, "Biking -> date: ${(activity.timestamp ?: 0L) * 1000L}, Distance: ${activity.distance}m")
                }
                // Posting keeps the TextView update on the UI thread, because this handler may run
                // elsewhere.
                view?.post(CyclingStatusRunnable(view))
                // The auth token is read at send time, not when the handler is built.
                fitnessSync.api.sendActivities(activities, CyclingSendCallback(this, activities), AuthTokenCache.load())
            } else {
                view?.post(NoActivityMessage(view))
                ChangersLogger.logMessage(FitnessSyncManager::class.simpleName, "Google Fit provided no distance for biking. ")
            }
        }

        class CyclingSendCallback(
                private val handler: CyclingHandler,
                private val list: List<ITrackingApi.ActivityData>
        ) : BaseCallback<ArrayList<CreateMobilityActivityResponse>>() {
            override fun onSuccess(result: ArrayList<CreateMobilityActivityResponse>) {
                // The cache refresh runs on Dispatchers.Default, off the thread that delivers the
                // callback.
                GlobalScope.launch(Dispatchers.Default) {
                    ChangersLogger.logMessage(FitnessSyncManager::class.simpleName, "Google Fit steps submitted: ")
                    for (activity in list) {
                        ChangersLogger.logMessage(FitnessSyncManager::class.simpleName, "Date: ${(activity.timestamp ?: 0L) * 1000L}, Steps: ${activity.amount}, Distance: ${activity.distance}m")
                    }
                    handler.view?.let { it.post(StepsPostRunnable(it, this)) }

                    // The forced refresh covers the earliest date in the response through today in
                    // the server timezone. Both ends are formatted as yyyy-MM-dd.
                    val fromDate = ValueFormatter.earliestDate(result).toString("yyyy-MM-dd")
                    val toDate = DateTime.now(ServerConfig.serverTimezone).toString("yyyy-MM-dd")
                    val callback = EmptyReadCallback()
                    val interactor = ReadTransactions(
                            callback,
                            CoroutineScope(Dispatchers.Default),
                            CoroutineScope(Dispatchers.IO),
                            RepositoryProvider.provideActivityCacheRepository(),
                            SharedTimeStore,
                            SequenceStoreImpl,
                            fromDate,
                            toDate,
                            TransactionType.getSortedActivities().map { it.code },
                            CategoryResources.categorySlugs(),
                            force = true
                    )
                    interactor.perform()
                }
            }

            /**
             * Send failures skip the default error handling, so the user sees no error for them.
             */
            override fun shouldSkipDefaultError(): Boolean = true
        }

        class NoActivityMessage(private val view: TextView) : Runnable {
            override fun run() {
                view.append("\n NO BIKING ACTIVITIES FOUND\n")
            }
        }
    }
}

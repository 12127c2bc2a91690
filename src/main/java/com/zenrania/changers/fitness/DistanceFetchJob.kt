/*
 * Collects per-day distance and move-minute totals from the Google Fit history API into one map
 * shared by a chain of jobs. Each run reads the day in current, stores its totals, and asks
 * FitnessSyncManager to launch the job for the next day with the same map and callback. Once
 * current passes end, the map goes to the callback.
 */
package com.zenrania.changers.fitness

import android.content.Context

import com.zenrania.changers.domain.model.shared.Distance
import com.zenrania.commonclient.format.ChangersLogger
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.fitness.Fitness
import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.fitness.data.Field
import com.google.android.gms.fitness.request.DataReadRequest
import com.google.android.gms.tasks.Tasks

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.joda.time.LocalDate

/**
 * Fetches distance and move minutes for one day, then continues with the next day
 * until the end date is passed.
 */
internal class DistanceFetchJob(private val fitnessSyncManager: FitnessSyncManager,
                       private val current: LocalDate,
                       private val end: LocalDate,
                       private val callback: (Map<LocalDate, Pair<Distance, Long>>) -> Unit,
                       private val results: MutableMap<LocalDate, Pair<Distance, Long>>,
                       private val context: Context,
                       private val account: GoogleSignInAccount,
                       private val activityTypes: List<String>) {

    suspend fun run() {
        // A start date already after end delivers the map as it is, which may be empty.
        if (current.isAfter(end)) {
            // Deliver results
            GlobalScope.launch(Dispatchers.Main) {
                callback(results)
            }
        } else {
            val dateStart = current.toDateTimeAtStartOfDay().millis
            // For day D the window spans D 00:00:00 to D 23:59:59, which is one second before the
            // next midnight.
            val dateEnd = current.plusDays(1).toDateTimeAtStartOfDay().minusSeconds(1).millis
            ChangersLogger.logMessage(FitnessSyncManager.tag, "Fetching distance from $dateStart to $dateEnd")

            val readRequest = DataReadRequest.Builder()
                .setTimeRange(dateStart, dateEnd, TimeUnit.MILLISECONDS)
                .aggregate(DataType.TYPE_DISTANCE_DELTA, DataType.AGGREGATE_DISTANCE_DELTA)
                .aggregate(DataType.AGGREGATE_MOVE_MINUTES)
                .bucketByActivityType(1, TimeUnit.MILLISECONDS)
                .enableServerQueries()
                .build()

            // Blocks until the read finishes, and a failed read throws here, so no later day is
            // fetched and the callback is never called.
            val data = Tasks.await(Fitness.getHistoryClient(context, account).readData(readRequest))

            val filtered = if (activityTypes.isNotEmpty())
                // An empty activityTypes list keeps every bucket.
                data.buckets.filter { activityTypes.contains(it.activity) }
            else
                data.buckets

            var distanceMetersTotal = 0.0
            filtered.forEach {
                // For example, kept buckets for walking with 1200 m and running with 3000 m give
                // 4200.0.
                distanceMetersTotal += it
                    .dataSets
                    .filter { it.dataType == DataType.TYPE_DISTANCE_DELTA }
                    .flatMap { it.dataPoints }
                    .sumByDouble { it.getValue(Field.FIELD_DISTANCE).asFloat().toDouble() }
            }

            var moveMinutes = 0
            filtered.forEach {
                moveMinutes += it
                    .dataSets
                    .filter { it.dataType == DataType.TYPE_MOVE_MINUTES }
                    .flatMap { it.dataPoints }
                    .sumBy { it.getValue(Field.FIELD_DURATION).asInt() }
            }

            // Replaces any entry already stored for this date.
            results[current] = Distance.of(distanceMetersTotal) to moveMinutes.toLong()

            ChangersLogger.logMessage(FitnessSyncManager.tag, "Distance[$current] = ${distanceMetersTotal}m")

            fitnessSyncManager.launchDistanceFetch(context, account, current.plusDays(1), end, activityTypes, callback, results)
        }

    }

}

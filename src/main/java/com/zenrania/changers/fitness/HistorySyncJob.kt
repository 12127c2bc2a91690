/*
 * Writes a per-activity distance log for one day of Google Fit history into a TextView, then hands
 * the next day back to FitnessSyncManager.syncHistory. Each run reads the day in current, appends
 * one line per activity bucket to the view and logs the day total. run blocks in Tasks.await, so
 * view updates are posted to the main dispatcher.
 */
package com.zenrania.changers.fitness

import android.content.Context
import android.widget.TextView

import com.zenrania.changers.app.App
import com.zenrania.changers.domain.model.shared.Distance
import com.zenrania.commonclient.format.ChangersLogger
import com.zenrania.commonclient.format.ValueFormatter
import com.zenrania.commonclient.network.Translator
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
import org.joda.time.format.DateTimeFormat

internal class HistorySyncJob(private val fitnessSyncManager: FitnessSyncManager,
                             private val current: LocalDate,
                             private val textView: TextView,
                             private val context: Context,
                             private val account: GoogleSignInAccount,
                             private val translator: Translator,
                             private val end: LocalDate) {
    suspend fun run() {
        val dateStart = current.toDateTimeAtStartOfDay().millis
        // Covers current from 00:00:00 to 23:59:59 local time.
        val dateEnd = current.plusDays(1).toDateTimeAtStartOfDay().minusSeconds(1).millis

        // View changes must happen on the main thread, while this method blocks in Tasks.await,
        // which must not run there.
        GlobalScope.launch(Dispatchers.Main) {
            textView.append("\n == Fetching distance from ${current.toString(DateTimeFormat.shortDate())} == \n ")
        }

        val readRequest = DataReadRequest.Builder()
                .setTimeRange(dateStart, dateEnd, TimeUnit.MILLISECONDS)
                .aggregate(DataType.TYPE_DISTANCE_DELTA, DataType.AGGREGATE_DISTANCE_DELTA)
                .aggregate(DataType.AGGREGATE_MOVE_MINUTES)
                .bucketByActivityType(1, TimeUnit.MILLISECONDS)
                .enableServerQueries()
                .build()

        // A failed read throws here, ending the chain before the next day is requested.
        val data = Tasks.await(Fitness.getHistoryClient(context, account).readData(readRequest))

        var distanceMetersTotal = 0.0

        // Every bucket is printed and counted, with no activity filter.
        data.buckets.forEach {
            val distanceBucketSum = it.dataSets
                    .filter { it.dataType == DataType.TYPE_DISTANCE_DELTA }
                    .flatMap { it.dataPoints }
                    .sumByDouble { it.getValue(Field.FIELD_DISTANCE).asFloat().toDouble() }

            // Each line is posted separately and reads App.distanceUnit when the coroutine runs.
            GlobalScope.launch(Dispatchers.Main) {
                textView.append("Activity: ${it.activity.format(7)}" +
                        "  Distance: ${ValueFormatter.instance.formatDistance(
                                translator, Distance.of(distanceBucketSum), App.distanceUnit)}\n")
            }

            // For example, buckets of 800 m and 2500 m leave 3300.0 m for the logged day total.
            distanceMetersTotal += distanceBucketSum
        }

        ChangersLogger.logMessage(FitnessSyncManager.tag, "Distance[$current] = ${distanceMetersTotal}m")

        // Moves one day ahead with end unchanged, and this job itself never compares current with
        // end.
        fitnessSyncManager.syncHistory(context, translator, account, current.plusDays(1), end, textView)
    }
}

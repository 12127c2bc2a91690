/*
 * Waits for a Google Fit read task, sums each bucket's step deltas and move minutes into per-day
 * totals, and passes the map to the callback on the Main dispatcher. Because Tasks.await blocks,
 * invoke must be called off the main thread, where Tasks.await throws. The callback receives a map
 * from LocalDate to [steps, move minutes].
 */
package com.zenrania.changers.fitness

import com.zenrania.commonclient.format.ChangersLogger
import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.fitness.data.Field
import com.google.android.gms.fitness.result.DataReadResponse
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.joda.time.DateTime
import org.joda.time.LocalDate

class StepsResultHandler(private val task: Task<DataReadResponse>,
                         private val callback: (Map<LocalDate, List<Int>>) -> Unit) {

    operator fun invoke() {
        // Blocks until the read finishes; a failed task makes this throw ExecutionException.
        val readDataResult = Tasks.await(task)
        // Per day: [steps, move minutes]
        val stepsPerDayDateMap = mutableMapOf<LocalDate, List<Int>>()
        for (bucket in readDataResult.buckets) {
            // The day comes from the bucket's start instant, taken in the device's default zone.
            val date = DateTime(bucket.getStartTime(TimeUnit.MILLISECONDS)).toLocalDate()
            var totalSteps = 0
            var totalDuration = 0
            // A bucket without this data set adds 0.
            bucket.getDataSet(DataType.TYPE_STEP_COUNT_DELTA)?.dataPoints?.let { dataPoints ->
                for (dataPoint in dataPoints) {
                    dataPoint.getValue(Field.FIELD_STEPS).asInt().let {
                        totalSteps += it
                    }
                }
            }
            // StepsCallback treats this summed value as minutes.
            bucket.getDataSet(DataType.TYPE_MOVE_MINUTES)?.dataPoints?.let { dataPoints ->
                for (dataPoint in dataPoints) {
                    dataPoint.getValue(Field.FIELD_DURATION).asInt().let {
                        totalDuration += it
                    }
                }
            }

            ChangersLogger.logMessage(FitnessSyncManager.tag, String.format("date $date, steps $totalSteps"))


            // Buckets that fall on the same date are summed: [3000, 20] and [1500, 10] give [4500,
            // 30].
            val stepsDurationPair = stepsPerDayDateMap[date]
            val accumulatedSteps = (stepsDurationPair?.get(0) ?: 0) + totalSteps
            val accumulatedDuration = (stepsDurationPair?.get(1) ?: 0) + totalDuration
            stepsPerDayDateMap[date] = listOf(accumulatedSteps, accumulatedDuration)
        }

        // Hands the result to the main thread, so the callback may update UI state directly.
        GlobalScope.launch(Dispatchers.Main) {
            callback.invoke(stepsPerDayDateMap)
        }
    }


}

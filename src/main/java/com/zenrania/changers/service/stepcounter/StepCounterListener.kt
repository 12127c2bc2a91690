/*
 * Turns the cumulative step-counter sensor value into a daily step total and active time, stored
 * as StepsData. startListening registers the listener. Each onSensorChanged compares the new
 * reading with lastRecord, which holds today's total and the sensor value behind it, adds the
 * difference, and saves at most once per saveIntervalMillis. The first event only loads or seeds
 * that baseline. Whether new steps are kept, or only the baseline advances, depends on
 * usesStepCounter.
 */
package com.zenrania.changers.service.stepcounter

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import com.zenrania.changers.app.App
import com.zenrania.changers.data.couchbase.TrackingStatusRepository
import com.zenrania.changers.data.couchbase.CouchbaseEntityStore
import com.zenrania.changers.data.steps.StepsData
import com.zenrania.changers.domain.model.tracking.TrackingSource
import com.zenrania.changers.domain.model.tracking.TransactionType
import com.zenrania.commonclient.format.ChangersLogger
import org.joda.time.LocalDate
import java.util.concurrent.TimeUnit

/**
 * This class receives sensor data from pedometer and calculates the steps to be saved.
 *
 * Notes:
 * If the Android device has been restarted, the sensor value starts again from 0.
 */
class StepCounterListener internal constructor(private val mDatabase: CouchbaseEntityStore<StepsData>) :
    SensorEventListener {

    /**
     * Baseline for the next event. It is replaced after every processed event, saved or not, so
     * unsaved increments stay in memory until a later save.
     */
    var lastRecord: StepsData? = null
        private set

    private var lastSaveMillis: Long = 0

    /**
     * @return The elapsed time in milliseconds since the last reading, or 0 if no steps were added
     * or they were added slower than one step every two seconds
     */
    private fun elapsedSinceLast(currentSteps: Float, nowMillis: Long): Long {
        return lastRecord?.let {
            val millisSinceLast = nowMillis - it.lastReadMs
            val newSteps = currentSteps - it.steps
            if (newSteps > 0) {
                // For example, 120 new steps over 60000 ms is 500 ms per step, so 60000 is
                // returned. 20 steps over 60000 ms is 3000 ms per step, so 0 is returned.
                if (millisSinceLast / newSteps < TimeUnit.SECONDS.toMillis(2)) {
                    millisSinceLast
                } else {
                    0
                }
            } else {
                0
            }
        } ?: 0
    }

    /**
     * Returns the first stored record dated today, or null when the store is empty or has none for
     * today.
     */
    private fun findTodayRecord(): StepsData? {
        val all = mDatabase.findAll()
        if (all.isEmpty()) {
            return null
        }
        val today = LocalDate.now()
        all.forEach {
            if (it.date.isEqual(today)) {
                return it
            }
        }
        return null
    }

    private val hasRecordToday get() = lastRecord?.let { it.date.isEqual(LocalDate.now()) } ?: false

    private val hasLastRecord get() = lastRecord != null

    private val maxReportLatencyUs: Int
        get() {
            // Five minutes, 300000000 µs, lets the sensor batch events, and the value fits in an
            // Int.
            return TimeUnit.MINUTES.toMicros(5L).toInt()
        }

    /**
     * True with no record or a sensorRead of 0, as in records built by StepTransactionMapper, so
     * such a record only sets the baseline.
     */
    private val isFirstReading get() = lastRecord?.let { it.sensorRead == 0f } ?: true

    /**
     * Queries the walking tracking status on every access; any source other than STEP_COUNTER
     * stops new steps from being added.
     */
    private val usesStepCounter get(): Boolean {
        val status = TrackingStatusRepository(App.couchbase).findByTransactionTypeCode(TransactionType.ACTIVITY_WALKING.code)
        return status?.sourceId == TrackingSource.STEP_COUNTER
    }

    fun startListening(sensorManager: SensorManager) {
        val defaultSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER)
        ChangersLogger.logMessage(
            LOG_TAG, """start listening.
                |sensorManager=$sensorManager
                |listener=${this}
                |sensor=$defaultSensor
                |delay=${SensorManager.SENSOR_DELAY_NORMAL}
                |maxReportLatencyUs=$maxReportLatencyUs
            """.trimMargin()
        )
        sensorManager.registerListener(
            this,
            defaultSensor,
            SensorManager.SENSOR_DELAY_NORMAL,
            maxReportLatencyUs
        )
    }

    override fun onSensorChanged(event: SensorEvent) {
        ChangersLogger.logMessage(
            LOG_TAG,
            "onSensorChanged: Acc: ${event.accuracy}\nts: ${event.timestamp}values:\n${event.values}"
        )

        // Events are ignored until App is initialized; App.prefs and App.couchbase are read
        // further down.
        if (!App.isInitialized) {
            ChangersLogger.logMessage(LOG_TAG, "not initialized")
            return
        }

        val now = System.currentTimeMillis()
        val sensorRead = event.values[0]

        // First event for this instance. It resumes from today's stored record if that record has
        // a sensor reading. Otherwise it seeds a baseline from this reading, keeps any stored step
        // count, and saves nothing.
        if (!hasLastRecord) {
            lastRecord = findTodayRecord()
            if (isFirstReading) {
                lastRecord = StepsData(
                    date = LocalDate.now(),
                    steps = lastRecord?.steps ?: 0f,
                    sensorRead = event.values[0],
                    dirty = false,
                    lastReadMs = now,
                    activeTimeMs = 0L
                )
                return
            }
        }

        var newSteps = 0f

        // Stored 1000 steps at sensor 5000 plus a new read of 5120 gives 1120. A record from an
        // earlier day contributes 0. A lower read, as after a reboot, adds nothing and becomes the
        // new baseline.
        if (hasLastRecord) {
            newSteps += if (hasRecordToday) lastRecord?.steps ?: 0f else 0f
            // While summaries redownload, no delta is added, yet the baseline still moves to this
            // reading.
            if (!App.prefs.isRedownloadingSummaries) {
                if (lastRecord?.sensorRead ?: 0f < sensorRead) {
                    newSteps += sensorRead - (lastRecord?.sensorRead ?: 0f)
                }
            }
        }


        val activeTimeMs: Long = if (hasRecordToday) {
            (lastRecord?.activeTimeMs ?: 0L) + elapsedSinceLast(newSteps, now)
        } else {
            0
        }

        val currentRecord = StepsData(
            date = LocalDate.now(),
            steps = newSteps,
            sensorRead = sensorRead,
            dirty = true,
            lastReadMs = now,
            activeTimeMs = activeTimeMs
        )

        // Only a rise is saved. lastSaveMillis starts at 0, so the first rising event passes the
        // interval check.
        if (currentRecord.steps > (lastRecord?.steps ?: 0f)) {

            if (lastRecord == null || now - lastSaveMillis > saveIntervalMillis) {
                if (usesStepCounter) {
                    ChangersLogger.logMessage(
                        LOG_TAG,
                        "Saving ${currentRecord.steps} steps. Sensor read ${currentRecord.sensorRead} ..."
                    )
                    mDatabase.save(currentRecord)
                } else {
                    // The walking source is not the pedometer, so the new sensor baseline is
                    // stored but the previous total is kept.
                    val record = currentRecord.copy(steps = lastRecord?.steps ?: 0f, dirty = false)
                    ChangersLogger.logMessage(LOG_TAG, "Keeping steps because pedometer is disabled. Saving sensor read: ${record.sensorRead}")
                    mDatabase.save(record)
                }
                lastSaveMillis = now
            } else {
                ChangersLogger.logMessage(LOG_TAG, "Not saving steps. No data or too early.")
            }
        } else {
            ChangersLogger.logMessage(LOG_TAG, "Not saving. steps == 0.")
        }

        // Updated even when nothing was saved, so the baseline follows the latest reading.
        lastRecord = if (usesStepCounter) currentRecord else currentRecord.copy(steps = lastRecord?.steps ?: 0f)
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
        // NOOP
    }

    companion object {
        const val LOG_TAG = "StepCounterListener"
        private val saveIntervalMillis = TimeUnit.SECONDS.toMillis(60)
    }

}

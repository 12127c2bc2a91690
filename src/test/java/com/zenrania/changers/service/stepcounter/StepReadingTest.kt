/*
 * Checks that StepCounterDataService turns step-counter sensor readings into today's stored step
 * total. The test gives the Robolectric device a step-counter feature and sensor, saves a tracking
 * status with walking tracked by the step counter, starts listening and sends two cumulative
 * readings. The After hook clears the step and tracking-status stores, so nothing carries into
 * later tests.
 */
package com.zenrania.changers.service.stepcounter

import android.content.Context
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorManager
import com.zenrania.changers.app.App
import com.zenrania.changers.data.couchbase.TrackingStatusRepository
import com.zenrania.changers.data.steps.StepsDataMapper
import com.zenrania.changers.domain.model.tracking.TrackingSource
import com.zenrania.changers.domain.model.tracking.TrackingStatus
import com.zenrania.changers.domain.model.tracking.TransactionType
import org.joda.time.LocalDate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor

/** The step counter keeps what the pedometer reports once the app is up (the first commit's prefs.isInitialized). */
@RunWith(RobolectricTestRunner::class)
class StepReadingTest {

    @After
    fun forget() {
        StepsDataMapper(App.couchbase).clear()
        TrackingStatusRepository(App.couchbase).clear()
    }

    @Test
    fun aReadingAfterTheBaselineIsKeptAsTodaysSteps() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER, true)
        val sensors = app.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val pedometer = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER)
        shadowOf(sensors).addSensor(pedometer)
        // Walking is marked as tracked by the step counter before listening starts.
        TrackingStatusRepository(App.couchbase).save(TrackingStatus(sourceId = TrackingSource.STEP_COUNTER, activityId = TransactionType.ACTIVITY_WALKING))
        val steps = StepsDataMapper(App.couchbase)

        StepCounterDataService(steps).startListening(app)
        // The sensor counts since boot: its first value is the baseline, the next one adds the difference.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(pedometer, floatArrayOf(1000f)).build())
        // 1250 minus the 1000 baseline gives the 250 steps checked below.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(pedometer, floatArrayOf(1250f)).build())

        // single() fails the test if there is no entry for today or more than one.
        val today = steps.findAll().single { it.date == LocalDate.now() }
        assertEquals(250f, today.steps)
        // The new total is flagged dirty, the flag SyncWorkerTest sees cleared after a sync.
        assertEquals(true, today.dirty)
        // A new service over the same mapper also reads 250, so the count comes from the store and
        // not from the listening instance.
        assertEquals(250L, StepCounterDataService(steps).todaySteps())
    }
}

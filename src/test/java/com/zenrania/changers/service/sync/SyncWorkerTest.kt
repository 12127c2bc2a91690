package com.zenrania.changers.service.sync

import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.internal.zbn
import com.google.android.gms.fitness.FitnessActivities
import com.google.android.gms.fitness.FitnessStore
import com.google.android.gms.fitness.data.DataType
import com.zenrania.changers.app.App
import com.zenrania.changers.auth.AuthTokenCache
import com.zenrania.changers.data.accessors.TransactionRepository
import com.zenrania.changers.data.couchbase.TrackingStatusRepository
import com.zenrania.changers.data.steps.StepsDataMapper
import com.zenrania.changers.domain.model.tracking.TrackingSource
import com.zenrania.changers.domain.model.tracking.TrackingStatus
import com.zenrania.changers.domain.model.tracking.TransactionType
import com.zenrania.changers.fitness.FitnessSyncManager
import com.zenrania.changers.service.stepcounter.StepCounterService
import com.zenrania.changers.view.community.CommunityBackend
import com.zenrania.changers.view.community.CommunityBackend.Companion.idleUntil
import org.joda.time.DateTime
import org.joda.time.LocalDate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor

/**
 * The sync (SyncWorker, scheduled as the splash and the login schedule it) under WorkManager: started as its
 * scheduler starts it once the period and the constraints are met, it runs its jobs (the step counter's steps,
 * Google Fit's walks and rides go to the backend stand-in) and finishes, with and without network, so the next
 * period can start.
 */
@RunWith(RobolectricTestRunner::class)
class SyncWorkerTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var backend: CommunityBackend
    private val yesterday = LocalDate.now().minusDays(1)

    @Before
    fun start() {
        backend = CommunityBackend()
        backend.logInOnDevice("mia@examplecorp.example")
        CommunityBackend.directWorkManager()
    }

    @After
    fun stop() {
        zbn.zbc(app).zbd()
        FitnessStore.clear()
        StepsDataMapper(App.couchbase).clear()
        TrackingStatusRepository(App.couchbase).clear()
        TransactionRepository(App.couchbase).clear()
        App.prefs.firstSyncFinished = false
        backend.stop()
    }

    private fun track(source: TrackingSource, vararg types: TransactionType) = types.forEach {
        TrackingStatusRepository(App.couchbase).save(TrackingStatus(sourceId = source, activityId = it,
            updatedAt = DateTime.now().minusDays(3).toString()))
    }

    /** Walking and cycling on Google Fit, whose account may read the data, and the fitness service recorded yesterday's walk and ride. */
    private fun googleFitRecorded() {
        track(TrackingSource.GOOGLE_FIT, TransactionType.ACTIVITY_WALKING, TransactionType.ACTIVITY_CYCLING)
        // The account as Play services' sign-in grants and keeps it (id, token, e-mail, names, photo, expiry, obfuscated id, scopes).
        val scopes = FitnessSyncManager(AuthTokenCache).buildFitnessOptions().impliedScopes!!.toSet()
        val account = GoogleSignInAccount.zaa(null, null, "mia@mail.example", null, null, null, null, Long.MAX_VALUE, "mia", scopes)
        zbn.zbc(app).zbe(GoogleSignInOptions.DEFAULT_SIGN_IN, account)
        val walk = yesterday.toDateTimeAtStartOfDay().plusHours(9).millis
        FitnessStore.record(DataType.TYPE_STEP_COUNT_DELTA, "walking", walk, walk + 3_600_000, 4200f)
        FitnessStore.record(DataType.TYPE_MOVE_MINUTES, "walking", walk, walk + 3_600_000, 60f)
        FitnessStore.record(DataType.TYPE_DISTANCE_DELTA, FitnessActivities.BIKING, walk + 7_200_000, walk + 9_000_000, 5200f)
        FitnessStore.record(DataType.TYPE_MOVE_MINUTES, FitnessActivities.BIKING, walk + 7_200_000, walk + 9_000_000, 30f)
    }

    /** Schedules the sync and starts it; waits until WorkManager has it back in the queue for its next period. */
    private fun runSync() {
        SyncWorker.scheduleSync()
        val workManager = WorkManagerImpl.getInstance(app)
        val id = WorkManager.getInstance(app).getWorkInfosForUniqueWork(SyncWorker::class.java.canonicalName!!).get().single().id
        workManager.startWork(id.toString())
        idleUntil { workManager.workDatabase.workSpecDao().getWorkSpec(id.toString())!!.periodStartTime > 0 }
        assertEquals(WorkInfo.State.ENQUEUED, WorkManager.getInstance(app).getWorkInfoById(id).get().state)
    }

    /** The activities of this type and day, as the app has them. */
    private fun activities(type: TransactionType, day: LocalDate) = TransactionRepository(App.couchbase).findAll().filter {
        it.transactionTypeId == type && it.startTime?.startsWith(day.toString()) == true
    }

    @Test
    fun theStepCountersStepsAreSubmittedByTheSync() {
        CommunityBackend.online(true)
        // The phone has a step counter, walking is tracked by it, and the system starts the app's step counter service.
        val sensor = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER)
        val sensors = shadowOf(app.getSystemService(SensorManager::class.java)).apply { addSensor(sensor) }
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER, true)
        track(TrackingSource.STEP_COUNTER, TransactionType.ACTIVITY_WALKING)
        StepCounterService.resetDataService(app)
        StepCounterService.setupForegroundService(app)
        Robolectric.buildService(StepCounterService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        shadowOf(Looper.getMainLooper()).idle()

        // The sensor's total since the phone started: the first reading is the baseline, the next adds 500 steps.
        for (total in listOf(12_000f, 12_500f)) {
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(floatArrayOf(total)).build())
        }
        runSync()
        // The stand-in books them as today's walk (500 steps, 400 m); the app reads the last weeks back.
        idleUntil { activities(TransactionType.ACTIVITY_WALKING, LocalDate.now()).isNotEmpty() }
        assertEquals(listOf(400), activities(TransactionType.ACTIVITY_WALKING, LocalDate.now()).map { it.quantity })
        assertEquals(listOf(false), StepsDataMapper(App.couchbase).findAll().map { it.dirty })
    }

    @Test
    fun onlineTheSyncSendsGoogleFitsDataAndFinishes() {
        CommunityBackend.online(true)
        googleFitRecorded()
        runSync()
        assertTrue(App.prefs.firstSyncFinished)
        // The stand-in books the walk (4200 steps, 3360 m) and the ride (a day's total with only its timestamp);
        // the app reads them back into its activities.
        idleUntil {
            activities(TransactionType.ACTIVITY_WALKING, yesterday).isNotEmpty() && activities(TransactionType.ACTIVITY_CYCLING, yesterday).isNotEmpty()
        }
        assertEquals(listOf(3360), activities(TransactionType.ACTIVITY_WALKING, yesterday).map { it.quantity })
        assertEquals(listOf(5200), activities(TransactionType.ACTIVITY_CYCLING, yesterday).map { it.quantity })
    }

    @Test
    fun offlineTheSyncSendsNothingAndFinishes() {
        CommunityBackend.online(false)
        googleFitRecorded()
        runSync()
        assertEquals(false, App.prefs.firstSyncFinished)
        assertEquals(emptyList<Any>(), activities(TransactionType.ACTIVITY_WALKING, yesterday))
    }
}

package com.zenrania.changers.service.sync

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.internal.zbn
import com.google.android.gms.fitness.FitnessStore
import com.google.android.gms.fitness.data.DataType
import com.zenrania.changers.app.App
import com.zenrania.changers.auth.AuthTokenCache
import com.zenrania.changers.data.accessors.TransactionRepository
import com.zenrania.changers.data.couchbase.TrackingStatusRepository
import com.zenrania.changers.domain.model.tracking.TrackingSource
import com.zenrania.changers.domain.model.tracking.TrackingStatus
import com.zenrania.changers.domain.model.tracking.TransactionType
import com.zenrania.changers.fitness.FitnessSyncManager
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
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * The sync (SyncWorker, scheduled as the splash and the login schedule it) under WorkManager: started as its
 * scheduler starts it once the period and the constraints are met, it runs its jobs (Google Fit's walking steps
 * go to the backend stand-in) and finishes, with and without network, so the next period can start.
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
        // Walking is tracked by Google Fit, whose account may read the fitness data, and the device's fitness
        // service recorded yesterday's walk.
        TrackingStatusRepository(App.couchbase).save(TrackingStatus(sourceId = TrackingSource.GOOGLE_FIT,
            activityId = TransactionType.ACTIVITY_WALKING, updatedAt = DateTime.now().minusDays(3).toString()))
        val account = GoogleSignIn.getAccountForExtension(app, FitnessSyncManager(AuthTokenCache).buildFitnessOptions())
        zbn.zbc(app).zbe(GoogleSignInOptions.DEFAULT_SIGN_IN, account) // as Play services' sign-in keeps it
        val walk = yesterday.toDateTimeAtStartOfDay().plusHours(9).millis
        FitnessStore.record(DataType.TYPE_STEP_COUNT_DELTA, "walking", walk, walk + 3_600_000, 4200f)
        FitnessStore.record(DataType.TYPE_MOVE_MINUTES, "walking", walk, walk + 3_600_000, 60f)
    }

    @After
    fun stop() {
        zbn.zbc(app).zbd()
        FitnessStore.clear()
        TrackingStatusRepository(App.couchbase).clear()
        TransactionRepository(App.couchbase).clear()
        App.prefs.firstSyncFinished = false
        backend.stop()
    }

    /** The device's network: with internet, or none. */
    private fun online(online: Boolean) {
        val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        val network = app.getSystemService(ConnectivityManager::class.java).activeNetwork
        val capabilities = ShadowNetworkCapabilities.newInstance()
        if (online) shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        connectivity.setNetworkCapabilities(network, capabilities)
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

    private fun walks() = TransactionRepository(App.couchbase).findAll().filter {
        it.transactionTypeId == TransactionType.ACTIVITY_WALKING && it.startTime?.startsWith(yesterday.toString()) == true
    }

    @Test
    fun onlineTheSyncSendsGoogleFitsStepsAndFinishes() {
        online(true)
        runSync()
        assertTrue(App.prefs.firstSyncFinished)
        // The stand-in books the walk (4200 steps, 3360 m); the app reads it back into its activities.
        idleUntil { walks().isNotEmpty() }
        assertEquals(listOf(3360), walks().map { it.quantity })
    }

    @Test
    fun offlineTheSyncSendsNothingAndFinishes() {
        online(false)
        runSync()
        assertEquals(false, App.prefs.firstSyncFinished)
        assertEquals(emptyList<Any>(), walks())
    }
}

package com.zenrania.changers.service.sync

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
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
 * scheduler starts it once the period and the constraints are met, it runs its jobs (Google Fit's walks and rides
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
        // Walking and cycling are tracked by Google Fit, whose account may read the fitness data, and the device's
        // fitness service recorded yesterday's walk and ride.
        for (type in listOf(TransactionType.ACTIVITY_WALKING, TransactionType.ACTIVITY_CYCLING)) {
            TrackingStatusRepository(App.couchbase).save(TrackingStatus(sourceId = TrackingSource.GOOGLE_FIT,
                activityId = type, updatedAt = DateTime.now().minusDays(3).toString()))
        }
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

    /** Yesterday's activities of this type, as the app has them. */
    private fun yesterdays(type: TransactionType) = TransactionRepository(App.couchbase).findAll().filter {
        it.transactionTypeId == type && it.startTime?.startsWith(yesterday.toString()) == true
    }

    @Test
    fun onlineTheSyncSendsGoogleFitsDataAndFinishes() {
        online(true)
        runSync()
        assertTrue(App.prefs.firstSyncFinished)
        // The stand-in books the walk (4200 steps, 3360 m) and the ride (a day's total with only its timestamp);
        // the app reads them back into its activities.
        idleUntil { yesterdays(TransactionType.ACTIVITY_WALKING).isNotEmpty() && yesterdays(TransactionType.ACTIVITY_CYCLING).isNotEmpty() }
        assertEquals(listOf(3360), yesterdays(TransactionType.ACTIVITY_WALKING).map { it.quantity })
        assertEquals(listOf(5200), yesterdays(TransactionType.ACTIVITY_CYCLING).map { it.quantity })
    }

    @Test
    fun offlineTheSyncSendsNothingAndFinishes() {
        online(false)
        runSync()
        assertEquals(false, App.prefs.firstSyncFinished)
        assertEquals(emptyList<Any>(), yesterdays(TransactionType.ACTIVITY_WALKING))
    }
}

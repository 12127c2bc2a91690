/*
 * Sends the app-replaced broadcast under Robolectric and checks what the receiver leaves behind.
 * Each test first calls updateFrom, which seeds the state an older build would have left, sends
 * the broadcast to this package and drains the main looper, so the receiver has finished before
 * any assertion runs. start logs in through CommunityBackend and reports a step counter sensor.
 * stop removes the saved tracking status and the preference token and stops the backend, so the
 * next test does not inherit them. The two tests pass different version codes, and they differ in
 * whether StepCounterService is started.
 */
package com.zenrania.changers.service.update

import android.accounts.Account
import android.accounts.AccountManager
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.zenrania.changers.app.App
import com.zenrania.changers.auth.AuthTokenCache
import com.zenrania.changers.data.couchbase.SharedTimeStore
import com.zenrania.changers.data.couchbase.TrackingStatusRepository
import com.zenrania.changers.domain.model.tracking.TrackingSource
import com.zenrania.changers.domain.model.tracking.TrackingStatus
import com.zenrania.changers.domain.model.tracking.TransactionType
import com.zenrania.changers.service.stepcounter.StepCounterService
import com.zenrania.changers.service.sync.SyncWorker
import com.zenrania.changers.view.community.CommunityBackend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The update broadcast (MY_PACKAGE_REPLACED, sent by the system once the app was updated) runs
 * AppUpdatedReceiver's steps: the new version is kept, the token the old version kept in its preferences
 * moves to the device account, the step counter restarts, the sync is scheduled and the cached sync times go.
 */
@RunWith(RobolectricTestRunner::class)
class AppUpdatedReceiverTest {
    /**
     * A getter, so each read returns the application Robolectric set up for the test that is
     * running.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var backend: CommunityBackend

    @Before
    fun start() {
        backend = CommunityBackend()
        backend.logIn("mia@examplecorp.example")
        CommunityBackend.directWorkManager()
        // The first test expects StepCounterService to be started, so every test reports the step
        // counter sensor as present on the device.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER, true)
    }

    @After
    fun stop() {
        // These stores hold data beyond a single test, so what updateFrom and the receiver wrote
        // is removed here.
        TrackingStatusRepository(App.couchbase).clear()
        App.prefs.authenticationToken = ""
        backend.stop()
    }

    /** What an older version left: its build, its token in the preferences, walking on the step counter, a sync time. */
    private fun updateFrom(versionCode: Int) {
        // Must be lower than the build under test so the broadcast counts as an update; the first
        // test expects it to be replaced by 5309.
        App.prefs.lastVersionCode = versionCode
        // Puts the token where an older build kept it; the first test expects it to end up on the
        // device account and this field to be emptied.
        App.prefs.authenticationToken = AuthTokenCache.load()
        // Gives the broadcast a step counter tracking on record to find.
        TrackingStatusRepository(App.couchbase).save(TrackingStatus(sourceId = TrackingSource.STEP_COUNTER, activityId = TransactionType.ACTIVITY_WALKING))
        // A non-zero time for ReadProfile, so the first test's check for 0 shows the value was
        // reset by the broadcast.
        SharedTimeStore.put("ReadProfile", 1_000L)
        // setPackage makes the intent explicit to this app, matching a broadcast that goes only to
        // the replaced package.
        app.sendBroadcast(Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.packageName))
        // Broadcast delivery and the receiver's work run on the main looper, so draining it here
        // completes them before updateFrom returns.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun theUpdateBroadcastRunsTheUpdateSteps() {
        // Read before the update, so the account's token can be compared with the exact value the
        // preferences held.
        val token = AuthTokenCache.load()
        updateFrom(5000)

        assertEquals(5309, App.prefs.lastVersionCode)
        assertEquals("7.17.4.9", App.prefs.lastVersionName)
        val accountManager = AccountManager.get(app)
        val account = Account("mia@examplecorp.example", "com.zenrania.changers.allianz")
        // A list holding only this account shows that exactly one account, named after the
        // logged-in email, was added.
        assertEquals(listOf(account), accountManager.accounts.toList())
        assertEquals(token, accountManager.peekAuthToken(account, "Full access"))
        assertEquals("", App.prefs.authenticationToken)
        // nextStartedService removes and returns the oldest recorded service start, so this is the
        // first service the receiver started.
        val started = shadowOf(app).nextStartedService
        assertEquals(StepCounterService::class.java.name, started.component!!.className)
        assertEquals("start foreground", started.action)
        // The sync is unique work named after SyncWorker's canonical class name; a single ENQUEUED
        // entry means it was scheduled once and has not run yet.
        val sync = WorkManager.getInstance(app).getWorkInfosForUniqueWork(SyncWorker::class.java.canonicalName!!).get()
        assertEquals(listOf(WorkInfo.State.ENQUEUED), sync.map { it.state })
        assertEquals(0L, SharedTimeStore["ReadProfile"])
    }

    @Test
    fun fromBuild2753OnTheTrackingSourcesAreClearedSoTheStepCounterStaysOff() {
        updateFrom(2753)
        // Same leftover state as the first test but an older version code; null means no service
        // was started at all.
        assertEquals(null, shadowOf(app).nextStartedService)
    }
}

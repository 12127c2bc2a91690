/*
 * Runs a one-time routine when the app package has been replaced. onReceive reports the version
 * change to analytics, writes the new version into prefs and restarts the step counter. It also
 * moves a token kept in prefs into the account manager and clears several stores in App.couchbase
 * plus one SQLite database. syncAuthAccount runs before the token request, so a token that was
 * only in prefs is already set on the account by then. When the request returns a token, the
 * callback stops SolvaRen and resetSolvaRen wipes and re-authenticates it, and
 * SolvaRenAuthCallback decides from the result whether tracking starts again.
 */
package com.zenrania.changers.service.update

import android.accounts.Account
import android.accounts.AccountManager
import android.accounts.AccountManagerCallback
import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.zenrania.changers.app.App
import com.zenrania.changers.data.couchbase.CustomActivityCategoryMapper
import com.zenrania.changers.data.couchbase.LastSyncTimeStore
import com.zenrania.changers.data.couchbase.TrackingStatusRepository
import com.zenrania.changers.data.charity.ChallengeMapper
import com.zenrania.changers.data.charity.CharityRepository
import com.zenrania.changers.data.charity.UserStatisticsDao
import com.zenrania.changers.data.couchbase.customactivity.CustomActivitySpecStore
import com.zenrania.changers.data.couchbase.customactivity.HabitBuilderMapper
import com.zenrania.changers.data.couchbase.profile.ProfileDocumentMapper
import com.zenrania.changers.domain.model.tracking.TrackingSource
import com.zenrania.changers.domain.model.tracking.TransactionType
import com.zenrania.changers.domain.usecase.settings.AuthenticateSolvaRen
import com.zenrania.changers.presentation.login.AccountAuthenticator
import com.zenrania.changers.preferences.PreferencesService
import com.zenrania.changers.analytics.FirebaseAnalyticsClient
import com.zenrania.changers.auth.AuthTokenCache
import com.zenrania.changers.errors.ErrorReporter
import com.zenrania.changers.fitness.SolvaRenManager
import com.zenrania.changers.service.pushnotifications.PusherChannelManager
import com.zenrania.changers.service.stepcounter.StepCounterService
import com.zenrania.changers.service.sync.SyncWorker
import com.zenrania.changers.view.shared.RepositoryProvider
import com.zenrania.commonclient.format.ChangersLogger
import de.solvaren.tracker.SolvaRen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import java.util.concurrent.TimeUnit

class AppUpdatedReceiver : BroadcastReceiver() {

    /**
     * Exceptions from starting the step counter are caught and logged, so the steps after it still
     * run.
     */
    override fun onReceive(context: Context, intent: Intent) {
        val tag = AppUpdatedReceiver::class.simpleName
        val handler = Handler(Looper.getMainLooper())

        // Both the own-package and the generic package-replaced actions are accepted; any other
        // action is logged and the receiver returns without touching prefs or data.
        if (intent.action != Intent.ACTION_MY_PACKAGE_REPLACED && intent.action != Intent.ACTION_PACKAGE_REPLACED) {
            ChangersLogger.logMessage(tag, "Something fishy going on. ${intent.action}")
            return
        }

        // Log the update as an analytics event.
        val prefs = App.prefs
        val analytics =
            FirebaseAnalyticsClient(context)
        val params = Bundle()
        // old_version is read before prefs are overwritten below, e.g. a stored name 7.16.0 and
        // code 5200 give "7.16.0 (5200)"; the new_version literal matches the values written to
        // prefs further down.
        params.putString(
            "old_version",
            prefs.lastVersionName + " (" + prefs.lastVersionCode + ")"
        )
        params.putString(
            "new_version",
            "7.17.4.9 (5309)"
        )
        // The received action is sent too, telling which of the two accepted actions triggered the
        // event.
        params.putString("action", intent.action)
        analytics.sendCustomEvent("app_update", params)

        val database = App.couchbase

        // Clear tracking statuses when updating from build 2753 or older.
        if (prefs.lastVersionCode <= 2753) {
            // Runs before restartStepCounterIfWalking, which looks up a status in this same
            // repository.
            TrackingStatusRepository(database).clear()
        }

        // Store the new version in prefs.
        prefs.lastVersionCode = 5309
        // Written only after the analytics event and the build check, because both need the
        // previous values.
        prefs.lastVersionName = "7.17.4.9"

        // Initialize notification channels.
        App.createNotificationChannels(context)

        // Restart the step counter if it tracks walking.
        restartStepCounterIfWalking(context)

        // Move the auth token stored in prefs into the account manager.
        syncAuthAccount()

        // Fetch the auth token from the account manager.
        AccountAuthenticator.requestAuthToken(context, AccountManagerCallback { future ->
            val auth = try {
                // Any exception from reading the result, such as a cancelled or failed request, is
                // logged and ends the callback with no SolvaRen change.
                future.result
            } catch (e: Exception) {
                ChangersLogger.logThrowable(e)
                return@AccountManagerCallback
            }
            // Without a token the callback ends here, so SolvaRen is neither stopped nor reset.
            val token = auth.getString(AccountManager.KEY_AUTHTOKEN) ?: return@AccountManagerCallback

            // The token is cached before the SolvaRen reset, which authenticates afterwards.
            AuthTokenCache.write(token)

            val solvaRenManager = SolvaRenManager
            // SolvaRen is stopped before its data is cleared; it is started again by
            // SolvaRenAuthCallback.onSuccess once authentication succeeds.
            solvaRenManager.stopSolvaRen()

            val result = true
            if (result) {
                try {
                    // A throw during the reset is printed and swallowed; if it happens before
                    // authentication begins, SolvaRen stays stopped.
                    resetSolvaRen(context)
                } catch (t: Throwable) {
                    t.printStackTrace()
                }
            } else {
                solvaRenManager.startSolvaRen()
            }

        })

        SyncWorker.scheduleSync()
        // Sync is scheduled right away and once more 3000 ms later through the main-looper
        // handler; the delayed runnable runs after onReceive has returned, as long as the process
        // is still alive.
        handler.postDelayed(Runnable { SyncWorker.scheduleSync() }, TimeUnit.SECONDS.toMillis(3))

        // Only the first stored profile is used; with no profile nothing is unsubscribed.
        ProfileDocumentMapper(database).findAll().firstOrNull()?.let { profile ->
            PusherChannelManager.unsubscribe(profile)
        }

        // Update migration.
        context.deleteDatabase("changersAuto.db")
        // Unlike the tracking-status clear above, these stores are emptied on every update,
        // whatever the previous version was.
        ChallengeMapper(database).clear()
        CharityRepository(database).clear()
        UserStatisticsDao(database).clear()
        LastSyncTimeStore(database).clearAll()
        CustomActivityCategoryMapper(database).clear()
        // The mapper is created here but cleared after the spec store, so specs are removed first.
        val habitBuilderStore = HabitBuilderMapper(database)
        CustomActivitySpecStore(database).clear()
        habitBuilderStore.clear()
    }

    /**
     * Only a walking status whose sourceId is the step counter restarts the service; a missing
     * status or another source leaves it alone, and a failed setup is logged rather than thrown to
     * onReceive.
     */
    private fun restartStepCounterIfWalking(context: Context) {
        // Look up which source tracks walking.
        val couchbase = App.couchbase
        val statusRepo =
            TrackingStatusRepository(couchbase)
        val walkingStatus = statusRepo.findByTransactionTypeCode(TransactionType.ACTIVITY_WALKING.code)

        if (walkingStatus?.sourceId == TrackingSource.STEP_COUNTER) {
            // Walking is tracked by the step counter, so restart it.
            try {
                StepCounterService.setupForegroundService(context)
            } catch(e: Exception) {
                ChangersLogger.logThrowable(e)
            }
        }
    }

    /**
     * This needs a non-blank prefs.authenticationToken and a profile with an email; otherwise prefs are left
     * as they are. The return of addAccountExplicitly is ignored, so the token is set even on an
     * existing account. The "auth_token" key is removed only after the token is handed to the
     * account manager.
     */
    private fun syncAuthAccount() {
        val prefs = App.prefs
        val token = prefs.authenticationToken
        if (token.isBlank()) {
            return
        }

        val profile = ProfileDocumentMapper(App.couchbase).findAll().firstOrNull() ?: return
        val email = profile.user?.email ?: return

        // The account name is the profile email; the type string must match the account type of
        // the app's own authenticator for addAccountExplicitly to accept it.
        val account = Account(email, "com.zenrania.changers.allianz")
        val am = AccountManager.get(App.appContext)
        am.addAccountExplicitly(account, null, null)
        // The token is stored under the type "Full access", so a later lookup must ask for that
        // same type string.
        am.setAuthToken(account, "Full access", token)

        (prefs as PreferencesService).sharedPreferences.edit()
            .remove("auth_token")
            .apply()
        ChangersLogger.logMessage(AppUpdatedReceiver::class.simpleName, "Preference auth_token cleared.")
    }

    /**
     * This clears SolvaRen data and blanks prefs.solvaRenUserId and prefs.solvaRenToken before setup and
     * authentication. Setup is skipped when applicationContext is not an Application, but
     * authentication still runs.
     */
    private fun resetSolvaRen(context: Context) {
        ChangersLogger.logMessage(
            AppUpdatedReceiver::class.simpleName,
            "CLEAR MT DATA"
        )
        SolvaRen.clearData()
        ChangersLogger.logMessage(
            AppUpdatedReceiver::class.simpleName,
            "CLEAR MT ID, TOKEN"
        )

        with(App) {
            prefs.solvaRenUserId = ""
            // Both values are blanked after clearData, so neither old identifier survives into the
            // authentication below.
            prefs.solvaRenToken = ""

            ChangersLogger.logMessage(
                AppUpdatedReceiver::class.simpleName,
                "INIT MT"
            )

            if (context.applicationContext != null && context.applicationContext is Application) {
                setupSolvaRen(context.applicationContext as Application)
            }

            val repo = RepositoryProvider.instance
            // Authentication gets a main-thread scope, an IO scope and two repositories from
            // RepositoryProvider; its outcome arrives at SolvaRenAuthCallback.
            AuthenticateSolvaRen(
                SolvaRenAuthCallback(),
                CoroutineScope(Dispatchers.Main),
                CoroutineScope(Dispatchers.IO),
                repo.provideSettingsSyncRepository(),
                repo.provideTrackingStatusRepository()
            ).perform()
        }
    }

    /**
     * Maps the authentication outcome to tracking state: success starts SolvaRen and a required
     * authentication stops it. An error is only logged and reported, which leaves SolvaRen stopped
     * after the stop in onReceive.
     */
    private class SolvaRenAuthCallback : AuthenticateSolvaRen.AuthenticateCallback {

        override fun onAuthRequired() {
            ChangersLogger.logMessage(
                AppUpdatedReceiver::class.simpleName,
                "MOTION TAG IS NOT ENABLED"
            )
            SolvaRenManager.stopSolvaRen()
        }

        override fun onError(t: Throwable) {
            ChangersLogger.logMessage(
                AppUpdatedReceiver::class.simpleName,
                "GONE WRONG"
            )
            ChangersLogger.logException(
                AppUpdatedReceiver::class.simpleName,
                t
            )
            ErrorReporter.handleThrowable(t)
        }

        override fun onSuccess() {
            ChangersLogger.logMessage(
                AppUpdatedReceiver::class.simpleName,
                "GOT NEW TOKEN. START TRACKING"
            )
            SolvaRenManager.startSolvaRen()
        }
    }
}

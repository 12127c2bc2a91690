/*
 * Tears down a user session and restarts into a prompt. logout and clearSession both run clearAll
 * under one shared lock, with an atomic flag that lets callers arriving mid-clear return at once.
 * After clearing, logout starts a prompt activity as a new task. clearAll stops pushes, syncs and
 * services, removes accounts and tokens, and wipes preferences, Pusher state, the local Couchbase
 * stores and SolvaRen data. getInstance builds the singleton and points the companion's database
 * field at App.prefs, which showTrackingWarning reads. clearStaticValues drops both, so a fresh
 * instance follows the next clear.
 */
package com.zenrania.changers.session

import android.accounts.AccountManager
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ContextThemeWrapper
import com.sydalio.android.Sydalio
import com.zenrania.changers.allianz.R
import com.zenrania.changers.app.App
import com.zenrania.changers.auth.AuthTokenCache
import com.zenrania.changers.data.accessors.TransactionRepository
import com.zenrania.changers.data.challenge.ChallengeCredentialsStore
import com.zenrania.changers.data.charity.ChallengeMapper
import com.zenrania.changers.data.charity.CharityRepository
import com.zenrania.changers.data.charity.OrganisationStatisticsRepository
import com.zenrania.changers.data.charity.UserStatisticsDao
import com.zenrania.changers.data.couchbase.ActivityInfoMapper
import com.zenrania.changers.data.couchbase.CouchbaseEntityStore
import com.zenrania.changers.data.couchbase.LastSyncTimeStore
import com.zenrania.changers.data.couchbase.TrackingStatusRepository
import com.zenrania.changers.data.couchbase.customactivity.CustomActivitySpecStore
import com.zenrania.changers.data.couchbase.customactivity.HabitBuilderMapper
import com.zenrania.changers.data.couchbase.customactivity.TimetableStore
import com.zenrania.changers.data.couchbase.profile.ProfileDocumentMapper
import com.zenrania.changers.data.marketplace.LotteryMapper
import com.zenrania.changers.data.marketplace.PurchasedLotteryMapper
import com.zenrania.changers.data.marketplace.PurchasedVoucherMapper
import com.zenrania.changers.data.marketplace.VoucherStore
import com.zenrania.changers.data.local.prefs.UserPreferences
import com.zenrania.changers.data.steps.StepsDataMapper
import com.zenrania.changers.domain.model.activity.HabitBuilder
import com.zenrania.changers.domain.model.tracking.TransactionType
import com.zenrania.changers.fitness.SolvaRenManager
import com.zenrania.changers.preferences.PreferencesService
import com.zenrania.changers.presentation.login.AccountAuthenticator
import com.zenrania.changers.service.pushnotifications.PusherChannelManager
import com.zenrania.changers.service.stepcounter.StepCounterService
import com.zenrania.changers.service.sync.SyncWorker
import com.zenrania.changers.shared.BrandFlavor
import com.zenrania.changers.view.login.AccountDeletedPromptActivity
import com.zenrania.changers.view.login.LoggedOutPromptActivity
import com.zenrania.changers.view.stepsgoal.StepsGoalFragment
import com.zenrania.changers.view.tracking.TrackingActivity
import com.zenrania.commonclient.format.ChangersLogger
import com.couchbase.lite.Database
import com.pusher.pushnotifications.PushNotifications
import de.solvaren.tracker.SolvaRen
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Instances hold no fields of their own; all session state lives in the companion, and getInstance
 * is the only way to create one.
 */
class SessionManager private constructor() {
    fun refreshDatabase(context: Context?) {
        // Takes the shared lock, so it is serialized with logout and clearSession; the lock is
        // reentrant, so getInstance can call this while already holding it.
        synchronized(lock) {
            database = App
                .prefs
        }
    }

    /**
     * Clears the session as logout does, without restarting into a prompt; the prompts call it
     * on creation. A call made while a logout is clearing returns at once.
     */
    fun clearSession(context: Context) {
        // Fast path: returns without blocking on the lock while a clear is underway. Inside the
        // lock, getAndSet repeats the test and claims the flag in one step.
        if (clearingFlag.get()) return
        synchronized(lock) {
            if (clearingFlag.getAndSet(true)) return
            clearAll(context)
            // Resetting the flag lets a later call clear again.
            clearingFlag.set(false)
        }
    }

    companion object {
        /**
         * Preference handle read by showTrackingWarning. refreshDatabase sets it and
         * clearStaticValues nulls it, so getInstance must run before showTrackingWarning after a
         * clear.
         */
        private var database: UserPreferences? = null
        /**
         * Volatile for double-checked locking, so a thread reading outside the lock sees a fully
         * built instance.
         */
        @Volatile
        private var instance: SessionManager? = null
        private val lock = Any()
        /**
         * True only while logout or clearSession is running clearAll; concurrent callers return
         * instead of queueing on the lock.
         */
        private val clearingFlag = AtomicBoolean(false)
        /**
         * Static listener slot, reset to null on every session clear.
         */
        var listener: StepsGoalFragment.StepsGoalData? = null

        @JvmOverloads
        fun getInstance(context: Context = App.appContext): SessionManager {
            // Double-checked: the unlocked test skips locking once created, and the locked test
            // stops two threads from each creating an instance.
            if (instance == null) {
                synchronized(lock) {
                    if (instance == null) {
                        val created =
                            SessionManager()
                        // database is assigned before the instance is published, so any thread
                        // that sees the instance also finds database set.
                        created.refreshDatabase(context)
                        instance = created
                    }
                }
            }
            return instance!!
        }

        /**
         * showTrackingWarning shows a warning dialog while tracking is running; continuing opens the tracking screen
         * @return true if tracking warning was shown, otherwise false
         */
        fun showTrackingWarning(activity: Activity?): Boolean {
            // Returns false without a dialog when there is no activity or isEarlyAdopter is off;
            // database must already be set by getInstance.
            if (activity == null || !database!!.isEarlyAdopter) {
                return false
            }
            Sydalio.setPositiveButton(
                Sydalio.setMessage(
                    Sydalio.setTitle(
                        AlertDialog.Builder(
                            ContextThemeWrapper(
                                activity,
                                R.style.AppTheme_AlertDialogStyle
                            )
                        ), R.string.empty_detailed_oops
                    ),
                    R.string.currently_trackng_dialog_content
                ),
                R.string.challenge_settings_continue_btn,
                DialogInterface.OnClickListener { dialog, _ ->
                    val type =
                        TransactionType.fromCode(database!!.goalSteps)
                    // The tracking type is looked up from the stored goalSteps code, and the
                    // tracking screen slides up over the current one.
                    activity.startActivity(TrackingActivity.newIntent(activity, type!!))
                    activity.overridePendingTransition(R.anim.slide_up, R.anim.no_anim)
                    dialog.dismiss()
                }
            ).show()
            return true
        }

        /**
         * logout removes user from session logging out from the app and clearing all user data
         * @param accountDeleted boolean flag indicating logout was caused by account deletion
         */
        fun logout(context: Context, accountDeleted: Boolean) {
            // Same guard as clearSession: return at once while a clear runs, then test again under
            // the lock before claiming the flag.
            if (clearingFlag.get()) {
                return
            }
            synchronized(lock) {
                if (clearingFlag.get()) {
                    return
                }
                clearingFlag.set(true)
                clearAll(context)

                // The flag is released before restarting, so the restart runs outside the clearing
                // window while the lock is still held.
                clearingFlag.set(false)
                ChangersLogger.logMessage(SessionManager::class.java.simpleName, "RESTARTING.")
                restartApp(context, accountDeleted)
            }
        }

        /**
         * Clears the whole session: the steps of logout before its restart.
         */
        private fun clearAll(context: Context) {
            // Order matters: push interests, syncs and services stop before accounts and tokens
            // go, and clearPusher reads the stored profile before clearDatabase deletes it.
            ChangersLogger.logMessage(
                SessionManager::class.java.simpleName,
                "CLEAR DEVICE INTERESTS."
            )
            PushNotifications.clearDeviceInterests()

            ChangersLogger.logMessage(
                SessionManager::class.java.simpleName,
                "CANCELLING ONGOING SYNCS."
            )
            SyncWorker.cancelSync()

            ChangersLogger.logMessage(
                SessionManager::class.java.simpleName,
                "STOPPING ALL SERVICES."
            )
            stopServices(context)

            ChangersLogger.logMessage(SessionManager::class.java.simpleName, "REMOVE ACCOUNT")
            removeAllAccounts()

            ChangersLogger.logMessage(
                SessionManager::class.java.simpleName,
                "INVALIDATE AUTH TOKEN"
            )
            clearLoginState()

            ChangersLogger.logMessage(
                SessionManager::class.java.simpleName,
                "CLEARING APP DATA."
            )
            clearAppData(context)

            ChangersLogger.logMessage(
                SessionManager::class.java.simpleName,
                "CLEAR ACCOUNT MANAGER"
            )
            invalidateAuthToken2()

            ChangersLogger.logMessage(
                SessionManager::class.java.simpleName,
                "CLEAR SHARED PREFS"
            )
            clearSharedPrefs()

            ChangersLogger.logMessage(SessionManager::class.java.simpleName, "CLEAR PUSHER")
            // Must precede clearDatabase, because it finds the profile to unsubscribe in the
            // profile store that clearDatabase empties.
            clearPusher()

            ChangersLogger.logMessage(SessionManager::class.java.simpleName, "CLEAR DB DATA")
            clearDatabase()

            ChangersLogger.logMessage(
                SessionManager::class.java.simpleName,
                "CLEAR STATIC VALUES"
            )
            // With instance and database nulled, the next getInstance builds a new SessionManager.
            clearStaticValues()

            ChangersLogger.logMessage(
                SessionManager::class.java.simpleName,
                "CLEAR MOTION TAG DATA"
            )
            // SolvaRen's stored data is cleared last, after stopServices has already stopped its
            // tracking.
            clearSolvaRenData()
        }

        /**
         * invalidateAuthToken2 invalidates the current auth token in the account manager
         */
        private fun invalidateAuthToken2() {
            val manager = AccountManager.get(App.appContext)
            // Invalidates the token that AuthTokenCache.load returns in the platform
            // AccountManager, under the account type "Full access".
            manager.invalidateAuthToken(
                "Full access",
                AuthTokenCache.load()
            )
        }

        /**
         * clearAppData clears the stored app data
         */
        private fun clearAppData(context: Context) {
            // Clears what PreferencesService stores; App.prefs is cleared separately in
            // clearSharedPrefs.
            PreferencesService(context).clear()
        }

        /**
         * clearLoginState invalidates current auth token
         */
        private fun clearLoginState() {
            // Invalidates through AccountAuthenticator first, then empties the in-memory cache so
            // the old token is no longer returned from it.
            AccountAuthenticator.invalidateAuthToken()
            AuthTokenCache.write("")
        }

        /**
         * clearDatabase clears the data stored in the local database
         */
        private fun clearDatabase() {
            // Sync is cancelled again right before the local stores are emptied.
            SyncWorker.cancelSync()
            // Every store below wraps the same Couchbase Lite database and is cleared on its own.
            // ChallengeCredentialsStore is reached through its own getInstance instead.
            val couchbase: Database = App.couchbase
            val habitBuilderMapper: CouchbaseEntityStore<HabitBuilder> =
                HabitBuilderMapper(
                    couchbase
                )
            PurchasedVoucherMapper(couchbase).clear()
            VoucherStore(couchbase).clear()
            ChallengeMapper(couchbase).clear()
            LotteryMapper(couchbase).clear()
            TrackingStatusRepository(couchbase).clear()
            StepsDataMapper(couchbase).clear()
            PurchasedLotteryMapper(couchbase).clear()
            ProfileDocumentMapper(couchbase).clear()
            CustomActivitySpecStore(couchbase).clear()
            habitBuilderMapper.clear()
            ActivityInfoMapper(couchbase).clear()
            LastSyncTimeStore(couchbase).clearAll()
            ChallengeCredentialsStore.getInstance().clear()
            CharityRepository(
                couchbase
            ).clear()
            UserStatisticsDao(
                couchbase
            ).clear()
            OrganisationStatisticsRepository(couchbase).clear()
            TransactionRepository(
                couchbase
            ).clear()
            TimetableStore(
                couchbase
            ).deleteAll()
        }

        private fun clearSolvaRenData() {
            SolvaRen.clearData()
        }

        /**
         * clearSharedPrefs deletes user related values from shared preferences
         */
        private fun clearSharedPrefs() {
            // Clears every preference, then writes back fixed values. For the Changers brand
            // flavor, the streak, customer support and onboarding flags become true; for every
            // brand, the names are emptied and isSubscribed becomes true.
            App.prefs.clear()
            if (BrandFlavor.instance.isChangers) {
                App.prefs.isShowStreak = true
                App.prefs.isCustomerSupport = true
                App.prefs.isShowOnboarding = true
            }
            App.prefs.name = ""
            App.prefs.isSubscribed = true
            App.prefs.surname = ""
            App.prefs.middleName = ""
        }

        /**
         * clearPusher unsubscribes the first stored profile and clears the Pusher state
         */
        private fun clearPusher() {
            val profileDocumentMapper = ProfileDocumentMapper(App.couchbase)
            val allProfiles = profileDocumentMapper.findAll()
            // Only the first stored profile is unsubscribed; with no profile, only the Pusher
            // state is cleared.
            val profile = allProfiles.firstOrNull()
            if (profile != null) {
                PusherChannelManager.unsubscribe(profile)
            }
            PushNotifications.clearAllState()
        }

        /**
         * clearStaticValues nulls the cached static values in SessionManager
         */
        private fun clearStaticValues() {
            listener = null
            database = null
            instance = null
        }

        /**
         * removeAllAccounts deletes all accounts from account manager
         */
        private fun removeAllAccounts() {
            val am = AccountManager.get(App.appContext)
            // The loop is capped at 100 passes, so it ends even when hasAccounts keeps reporting
            // accounts, for example if removal keeps failing. Each failure is logged and the loop
            // moves on.
            var i = 0
            while (AccountAuthenticator.hasAccounts()
                && i < 100
            ) {
                val account =
                    AccountAuthenticator
                        .getAccount(App.appContext)
                try {
                    am.removeAccountExplicitly(account)
                    ChangersLogger.logInfo("Removed account " + account?.name)
                } catch (ex: Throwable) {
                    ChangersLogger.logException("Cannot remove account " + account?.name, ex)
                }
                i++
            }
            // A second pass removes any account the AccountManager still returns, with the same
            // per-account error handling.
            for (account in am.accounts) {
                try {
                    am.removeAccountExplicitly(account)
                    ChangersLogger.logInfo("Removed account " + account?.name)
                } catch (ex: Throwable) {
                    ChangersLogger.logException("Cannot remove account " + account?.name, ex)
                }
            }
        }

        /**
         * restartApp starts the logged out prompt, or the account deleted prompt, as a new task
         * @param context the parent context
         * @param finishCurrentActivity true if the account deleted prompt is shown instead of the logged out prompt
         */
        private fun restartApp(context: Context, finishCurrentActivity: Boolean) {
            val intent: Intent
            // finishCurrentActivity carries logout's accountDeleted: true opens
            // AccountDeletedPromptActivity, false opens LoggedOutPromptActivity.
            intent = if (finishCurrentActivity) {
                AccountDeletedPromptActivity.createIntent(context)
            } else {
                LoggedOutPromptActivity.createIntent(context)
            }
            // These run after clearSharedPrefs, so isShowStreak ends up true for every brand, not
            // only Changers.
            App.prefs.isShowStreak = true
            App.prefs.isSubscribed = true
            // NEW_TASK allows starting from a non-activity context, and CLEAR_TASK removes the
            // existing back stack, so no screen of the cleared session remains.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                Intent.FLAG_ACTIVITY_CLEAR_TASK
            context.startActivity(intent)
            ChangersLogger.logMessage(SessionManager::class.java.simpleName, "RESTARTING APP.")
        }

        /**
         * stopServices stops the step counter service and motion tracking
         * @param context the parent context
         */
        private fun stopServices(context: Context) {
            // Runs early in clearAll, before accounts, tokens and stored data are removed.
            StepCounterService.killForegroundService(context)
            StepCounterService.resetDataService(context)
            SolvaRenManager.stopSolvaRen()
        }
    }
}

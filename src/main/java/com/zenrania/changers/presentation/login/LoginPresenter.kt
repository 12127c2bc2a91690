/*
 * Drives sign-in: authenticate sends the stored email and password with a passphrase to
 * UserWebApi, and the listener from createLoginCallback turns each outcome into view calls and a
 * "login" analytics event. On success the token is cached, then four reads start together
 * (mobility settings, profile with teams, tracking sources and activity info), and each success
 * increments one shared AtomicInteger. When that counter reaches 4, the device account is replaced
 * and the view completes. The first failure stops the view once, guarded by a shared
 * AtomicBoolean. Subclasses supply the view.
 */
package com.zenrania.changers.presentation.login

import android.accounts.Account
import android.accounts.AccountManager
import android.os.Bundle
import com.zenrania.changers.app.App
import com.zenrania.changers.analytics.FirebaseAnalyticsClient
import com.zenrania.changers.auth.AuthTokenCache
import com.zenrania.changers.tracking.sources.TrackingSourceManager
import com.zenrania.changers.data.couchbase.SequenceStoreImpl
import com.zenrania.changers.data.couchbase.SharedTimeStore
import com.zenrania.changers.data.local.prefs.UserPreferences
import com.zenrania.changers.data.repository.activity.ActivityInfoRepo
import com.zenrania.changers.data.repository.profile.ProfileRepository
import com.zenrania.changers.domain.model.carsettings.MobilitySettings
import com.zenrania.changers.domain.model.challenge.ChallengeCredentials
import com.zenrania.changers.domain.model.tracking.TrackingStatus
import com.zenrania.changers.domain.model.tracking.TransactionType
import com.zenrania.changers.domain.usecase.ReadActivityInfo
import com.zenrania.changers.domain.usecase.settings.ReadMobilitySettings
import com.zenrania.changers.domain.usecase.settings.ReadProfile
import com.zenrania.changers.domain.usecase.settings.ReadTrackingSources
import com.zenrania.changers.presentation.onboarding.flow.OnboardingController
import com.zenrania.changers.service.sync.SyncWorker
import com.zenrania.changers.service.webapi.RetrofitProvider
import com.zenrania.changers.service.webapi.UserWebApi
import com.zenrania.changers.storage.Repository
import com.zenrania.changers.view.shared.RepositoryProvider
import com.zenrania.commonclient.analytics.BaseAnalytics as BaseAnalyticsClient
import com.zenrania.commonclient.format.ChangersLogger
import com.zenrania.commonclient.flow.listener.LoginResultListener
import com.zenrania.commonclient.flow.listener.ProcessListener as LoginView
import com.pusher.pushnotifications.PushNotifications
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

abstract class LoginPresenter(private val challengeCredentialsDatabase: Repository<ChallengeCredentials>,
                              private val prefs: UserPreferences) {

    /**
     * Not cached: every access asks RepositoryProvider for the user repository again.
     */
    private val profileRepo: ProfileRepository
        get() = RepositoryProvider.instance.provideUserRepository()

    /**
     * The analytics client is built on first use, which is the first event sent through
     * logLoginEvent.
     */
    private val eventLoggerLazy: Lazy<BaseAnalyticsClient> = lazy { FirebaseAnalyticsClient(App.appContext) }
    val eventLogger: BaseAnalyticsClient
        get() {
            return eventLoggerLazy.value
        }
    private val logTag = LoginPresenter::class.java.simpleName

    /**
     * email is publicly settable, while password changes only through setPasswordInternal. Both
     * are read by authenticate and again by login after the data load, so they must still hold the
     * submitted values then.
     */
    var email: String = ""
    var password: String = ""
        private set

    protected abstract val view: LoginView

    /**
     * Only the first stored record counts. A password credential yields (credentials, null), any
     * other record yields (null, credentials), and an empty store yields (null, null). For
     * example, a single non-password record "x" gives Pair(null, "x").
     */
    protected fun loadSavedCredentials(): Pair<String?, String?> {
        val credentialsList = challengeCredentialsDatabase.findAll()
        val dummyUsername: String?
        val challengeCredentials: String?

        if (credentialsList.isEmpty()) {
            dummyUsername = null
            challengeCredentials = null
        } else if (credentialsList[0].isPasswordCredential) {
            dummyUsername = credentialsList[0].credentials
            challengeCredentials = null
        } else {
            dummyUsername = null
            challengeCredentials = credentialsList[0].credentials
        }
        return Pair(dummyUsername, challengeCredentials)
    }

    /**
     * Each pass adds the account with the password, stores the token under the "Full access" type
     * and marks the account authenticated. The loop repeats only while the account manager still
     * lists no accounts, for at most 10 passes; noAccounts is declared in the body, which a Kotlin
     * do-while condition can read.
     */
    private fun addAccountWithToken(email: String?, password: String?, token: String?) {
        val authority = "com.zenrania.changers.allianz"
        val accountType = authority
        val userAccountManager = AccountManager.get(App.appContext)

        var i = 0
        do {
            val account = Account(email, accountType)
            userAccountManager.addAccountExplicitly(account, password, null)
            userAccountManager.setAuthToken(account, "Full access", token)
            userAccountManager.notifyAccountAuthenticated(account)

            val addedMessage = "Account added: " + account.name

            val allAccounts = userAccountManager.accounts
            var noAccounts = allAccounts.isEmpty()

            i++
        } while (noAccounts && i < 10)
    }

    /**
     * Reached from the data-load step with the server token; existing accounts are cleared before
     * the new one is added.
     */
    fun login(email: String, password: String, authToken: String) {
        removeStaleAccounts()

        // brief pause between removing the old accounts and adding the new one
        Thread.sleep(1L)

        addAccountWithToken(email, password, authToken)
    }

    /**
     * The result arrives at the listener from createLoginCallback. email and password must already
     * be set, since they are read from the fields here.
     */
    fun authenticate(passphrase: String) {
        val callback = createLoginCallback()
        UserWebApi.login(email, password, passphrase, callback)
    }

    /**
     * Every outcome except onDetail stops the view and logs success 0 with a cause string.
     * onDetail logs success 1 and leaves the view running, because the data load later stops or
     * completes it.
     */
    private fun createLoginCallback(): LoginResultListener {
        return object : LoginResultListener {
            /**
             * A network failure resets the view as well as stopping it.
             */
            override fun onBegin() {
                view.onReset()
                view.onStop()

                val extra = Bundle()
                extra.putLong("success", 0L)
                extra.putString("cause", "network")
                logLoginEvent(extra)
            }

            override fun onName(errorMessage: String) {
                view.onError(errorMessage)
                view.onStop()

                val extra = Bundle()
                extra.putLong("success", 0L)
                extra.putString("cause", errorMessage)
                logLoginEvent(extra)
            }

            override fun onRange(time: Long, attemptsLeft: Long) { // account blocked
                view.onProgress(time, attemptsLeft)
                view.onStop()

                val extra = Bundle()
                extra.putLong("success", 0L)
                extra.putString("cause", "account blocked")
                logLoginEvent(extra)
            }

            override fun onDetail(token: String) { // login successful
                // Push state is cleared, then the token is written before loadUserData, so the
                // AuthTokenCache passed to ActivityInfoRepo and OrganisationApiClient already
                // holds it.
                PushNotifications.clearAllState()

                saveToken(token)
                loadUserData(token)

                val extra = Bundle()
                extra.putLong("success", 1L)
                logLoginEvent(extra)
            }

            override fun onDone() { // invalid credentials
                view.onFinish()
                view.onStop()

                val extra = Bundle()
                extra.putLong("success", 0L)
                extra.putString("cause", "invalid credentials")
                logLoginEvent(extra)
            }

            override fun onAbort() { // out of date version
                view.onResume()
                view.onStop()

                val extra = Bundle()
                extra.putLong("success", 0L)
                extra.putString("cause", "outdated_app_version")
                extra.putString("app_version", "7.17.4.9 (5309)")
                logLoginEvent(extra)
            }
        }
    }

    fun setEmailInternal(email: String) {
        this.email = email
    }

    fun setPasswordInternal(password: String) {
        this.password = password
    }

    /**
     * Removes whatever account AccountAuthenticator.getAccount returns for as long as hasAccounts
     * reports any, capped at 100 passes. A null account is only logged.
     */
    private fun removeStaleAccounts(): AccountManager {
        val am = AccountManager.get(App.appContext)
        var i = 0
        while (AccountAuthenticator.hasAccounts() && i < 100) {
            val account: Account? = AccountAuthenticator.getAccount(App.appContext)
            if (account != null) {
                am.removeAccountExplicitly(account)
            }
            ChangersLogger.logMessage(logTag, "Account removed: " + account?.name)

            ++i
        }
        return am
    }

    /**
     * Starts the four reads and waits for all of them through the shared counter. A read that
     * fails calls finish instead of counting, so the counter never reaches 4 and login is never
     * called.
     */
    private fun loadUserData(token: String) {
        val integer = AtomicInteger(0)
        val flag = AtomicBoolean(false)

        // Each success path calls this with the counter's new value. Because incrementAndGet hands
        // out distinct values, only one call sees exactly 4. For example, if mobility, tracking
        // and activity info succeed (1, 2, 3) and the profile team lookups finish last, that call
        // gets 4 and runs login.
        val finishAndSetManager: (Int) -> Unit = { counter ->
            ChangersLogger.logMessage(logTag, "SUCCESSES: " + counter + ". EXPECTED: " + 4)

            if (counter == 4) {
                this.login(email, password, token)

                OnboardingController.reset()
                view.onComplete()
            }
        }

        // getAndSet makes the first failure stop and reset the view; failures reported by the
        // other reads afterwards do nothing.
        val finish: () -> Unit = {
            if (!flag.getAndSet(true)) {
                view.onStop()
                view.onReset()
            }
        }

        // Only the car entry sets flags: pooling enabled marks the user as guest, and a known fuel
        // type marks them verified. Neither flag is cleared when absent, and the step counts even
        // when there is no car entry.
        val mobilityCallback = com.zenrania.changers.shared.callback.FunctionReadCallback<List<MobilitySettings>>(
                { mobilities ->
                    val carSettings = mobilities.find { it.activityTypeId == TransactionType.ACTIVITY_CAR.code }

                    if (carSettings != null) {
                        val isGuest = carSettings.poolingEnabled == true
                        if (isGuest) {
                            App.prefs.setGuest(true)
                        }

                        if (carSettings.fuelType != null) {
                            App.prefs.setVerified(true)
                        }
                    }
                    finishAndSetManager(integer.incrementAndGet())
                })

        // Shares finish, the step lambda and the counter with the profile callback, which counts
        // its step only after the team lookups.
        val profilesCallback = ProfileLoadCallback(finish, finishAndSetManager, integer)

        val repo: RepositoryProvider = RepositoryProvider.instance
        // The four use cases are started one after another without waiting, so their callbacks may
        // arrive in any order.
        val readMobility = ReadMobilitySettings(
                mobilityCallback,
                CoroutineScope(Dispatchers.IO),
                CoroutineScope(Dispatchers.Main),
                repo.provideSettingsRepository(),
                SharedTimeStore,
                SequenceStoreImpl,
                true
        )
        readMobility.perform()

        val readProfile = ReadProfile(
                profilesCallback,
                CoroutineScope(Dispatchers.IO),
                CoroutineScope(Dispatchers.Main),
                profileRepo,
                SharedTimeStore,
                SequenceStoreImpl,
                true
        )
        readProfile.perform()

        // Sources are saved in TrackingSourceManager and synced before the step is counted.
        val trackingCallback = com.zenrania.changers.shared.callback.FunctionReadCallback<List<TrackingStatus>>({ result ->
            ChangersLogger.logMessage(logTag, "GOT TRACKING SOURCES: $result")

            val manager = TrackingSourceManager
            manager.saveSources(result)
            manager.syncSources()

            finishAndSetManager(integer.incrementAndGet())
        })
        val trackingSourcesUseCase = ReadTrackingSources(
                trackingCallback,
                CoroutineScope(Dispatchers.IO),
                CoroutineScope(Dispatchers.Main),
                repo.provideTrackingStatusRepository(),
                SharedTimeStore,
                SequenceStoreImpl,
                true
        )
        trackingSourcesUseCase.perform()

        val infoCallback = ActivityInfoLoadCallback(finish, finishAndSetManager, integer)
        val activityInfoUseCase = ReadActivityInfo(
                infoCallback,
                CoroutineScope(Dispatchers.IO),
                CoroutineScope(Dispatchers.Main),
                ActivityInfoRepo(AuthTokenCache, App.couchbase, RetrofitProvider.sstRetrofit),
                SharedTimeStore,
                SequenceStoreImpl,
                true
        )
        activityInfoUseCase.perform()

        // Scheduled as soon as the reads are started, not after they finish.
        SyncWorker.scheduleSync()
    }

    /**
     * The subscribed flag is reset for the new session. The log lines record only whether the
     * token was non-empty and whether reading it back returns the same value, never the token
     * itself.
     */
    private fun saveToken(token: String) {
        AuthTokenCache.write(token)
        prefs.setSubscribed(false)

        ChangersLogger.logMessage(logTag, "TOKEN BEFORE: " + token.isNotEmpty())
        ChangersLogger.logMessage(logTag, "TOKEN AFTER: " + (AuthTokenCache.load() == token))
    }

    /**
     * All outcomes share the "login" event name, and the Bundle carries the success value and the
     * cause.
     */
    private fun logLoginEvent(extra: Bundle) {
        eventLogger.sendCustomEvent("login", extra)
    }
}

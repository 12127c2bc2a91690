/*
 * Splash screen that decides when to move on to the next onboarding screen. onCreate runs the
 * injected flavor initializer and hands the launch intent to DynamicLinkHandler, and every link
 * outcome leads to an account check 400 ms later. The check moves on at once for weekly-report
 * users or when no account exists. Otherwise it requests an auth token with a five-second fallback
 * timer, caching the token and scheduling sync on success. onStart separately loads editorial
 * texts into App.prefs, and leaving the screen clears pending handler work.
 */
package com.zenrania.changers.presentation.onboarding

import android.accounts.AccountManagerCallback
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.sydalio.android.Sydalio
import com.sydalio.android.SydalioCallback
import com.zenrania.changers.allianz.R
import com.zenrania.changers.app.App
import com.zenrania.changers.data.web.errorhandling.ErrorInfo
import com.zenrania.changers.presentation.login.AccountAuthenticator
import com.zenrania.changers.presentation.onboarding.flow.OnboardingController
import com.zenrania.changers.service.sync.SyncWorker
import com.zenrania.changers.shared.DynamicLinkHandler
import com.zenrania.changers.preferences.PreferencesService
import com.zenrania.changers.auth.AuthTokenCache
import com.zenrania.changers.errors.ErrorReporter
import com.zenrania.changers.session.SessionManager
import com.zenrania.changers.view.shared.RepositoryProvider
import com.zenrania.commonclient.logging.AppLogger
import com.zenrania.commonclient.onboarding.ActivityLauncher
import com.zenrania.commonclient.onboarding.ActivityTarget
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SplashActivityAuto : SplashActivityAutoBase() {

    companion object : ActivityLauncher {
        fun createIntent(context: Context): Intent {
            return Intent(context, SplashActivityAuto::class.java)
        }
        /**
         * The companion is also the launcher passed to OnboardingController.nextFrom, and it
         * identifies this screen by the SPLASH target name.
         */
        override val tag = ActivityTarget.SPLASH.getName()
    }

    private val promptSuffix = ".prompt"

    /**
     * This lateinit must be injected before onCreate calls initFlavor, or the access throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var flavorInitializer: OnboardingInjector

    private val editorialsRepository = RepositoryProvider.instance.provideProfileRepository()
    /**
     * All four link outcomes lead to the same delayed account check, so navigation does not depend
     * on which one fires.
     */
    private val checkListener = object : DynamicLinkHandler.LinkListener {
        override fun onInviteSent() {
            scheduleAccountCheck()
        }

        override fun onDismissed() {
            scheduleAccountCheck()
        }

        override fun onFailed() {
            scheduleAccountCheck()
        }

        override fun onInviteRejected() {
            scheduleAccountCheck()
        }
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(Sydalio.wrap(newBase))
    }

    override fun onBackPressed() {
        // Drops any scheduled account check or token fallback, so leaving with back does not later
        // open the next screen.
        handler.removeCallbacksAndMessages(null)
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.splashscreen_activity)
        SessionManager.getInstance(this)
        initFlavor()
        setupAuthCheck()
    }

    override fun onStart() {
        super.onStart()
        // Each start launches a new load on GlobalScope with the Default dispatcher, which is not
        // tied to the activity's lifecycle.
        GlobalScope.launch(Dispatchers.Default) {
            loadEditorials()
        }
        AppLogger.logMessage(AppLogger.tagFor(this), "HIT SPLASH SCREEN.")
    }

    override val defaultSelector: String get() = promptSuffix

    private fun setupAuthCheck() {
        val linkHandler = DynamicLinkHandler(this, translation)
        linkHandler.handleIntent(checkListener, intent)
    }

    private fun openNextScreen() {
        AppLogger.logMessage(AppLogger.tagFor(this), "nextScreen")
        startActivity(OnboardingController.nextFrom(this, Companion))
        finish()
        overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left)
        AppLogger.logMessage(AppLogger.tagFor(this), "nextScreen done")
        // Clearing handler work last cancels the five-second fallback and any queued check.
        handler.removeCallbacksAndMessages(null)
    }

    private fun initFlavor() {
        flavorInitializer.inject(this)
    }

    private fun startSyncWorker() {
        SyncWorker.scheduleSync()
    }

    private fun checkAccounts() {
        // A true isWeeklyReport flag skips the account and token steps entirely.
        if (PreferencesService(this).isWeeklyReport) {
            openNextScreen()
            return
        }
        val helper = AccountAuthenticator
        if(helper.hasAccounts()) {
            AppLogger.logMessage(AppLogger.tagFor(this), "has accounts.")
            try {
                // Moves on even if the token request does not complete in time; a token that
                // comes later then opens nothing more.
                var movedOn = false
                // TimeUnit gives 5000 ms here. The callback's finally removes r, so when the token
                // arrives first, this fallback never runs.
                val r = Runnable { movedOn = true; openNextScreen() }
                val delay = TimeUnit.SECONDS.toMillis(5)
                handler.postDelayed(r, delay)
                // The update result is only sent as an analytics event, and navigation does not
                // wait for it.
                Sydalio.update(object : SydalioCallback {
                    override fun onLocalizeFinished(success: Boolean) {
                        if (!success) {
                            analyticsService.sendEvent("translations", "translations.failure")
                        } else {
                            analyticsService.sendEvent("translations", "translations.success")
                        }
                    }
                })
                helper.requestAuthToken(this, AccountManagerCallback<Bundle> { result ->
                    AppLogger.logMessage(AppLogger.tagFor(this@SplashActivityAuto), "got future.")
                    try {
                        // Reading the future's result throws if the request failed. The catch logs
                        // the error and the finally still navigates, so a failed request only
                        // skips caching and sync.
                        val bundle = result.result
                        // The cache is updated only when the bundle holds an authtoken entry.
                        bundle.getString("authtoken")?.let { AuthTokenCache.token = it }
                        startSyncWorker()
                        AppLogger.logMessage(AppLogger.tagFor(this), "no exception.")
                    } catch (e: Exception) {
                        AppLogger.logException(AppLogger.tagFor(this), e)
                    } finally {
                        AppLogger.logMessage(AppLogger.tagFor(this), "go to next screen.")
                        handler.removeCallbacks(r)
                        if (!movedOn) openNextScreen()
                    }
                })
            } catch (e: IllegalArgumentException) {
                // Any IllegalArgumentException thrown in the block above is logged, and navigation
                // goes ahead directly.
                AppLogger.logMessage(AppLogger.tagFor(this), "Account is null.")
                openNextScreen()
            }
        } else {
            openNextScreen()
        }
    }

    private fun scheduleAccountCheck() {
        handler.postDelayed(Runnable {
            checkAccounts()
        }, 400)
    }

    private suspend fun loadEditorials() {
        try {
            val editorials = editorialsRepository.load()
            // A null result or a null field stores an empty string, so these prefs never receive
            // null here.
            App.prefs.apply {
                description = editorials?.description ?: ""
                privacyPolicy = editorials?.privacy_policy ?: ""
                termsOfService = editorials?.terms_of_service ?: ""
                faq = editorials?.faq ?: ""
            }
        } catch (t: Exception) {
            // Switches to the main thread because showing the dialog is UI work, while this
            // coroutine runs on Default.
            withContext(Dispatchers.Main) {
                ErrorReporter.showErrorDialog(
                    ErrorInfo(
                        translation.formatSingle(R.string.home_dialog_error_conecting),
                        translation.formatSingle(R.string.error_connecting_internet)
                    )
                )
            }
        }
    }
}

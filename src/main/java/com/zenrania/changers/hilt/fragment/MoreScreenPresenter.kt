/*
 * Drives a settings screen: it decides which menu entries are visible, reads and writes switch
 * states, and switches the activity-tracking source for walking and cycling. onStart loads the
 * profile synchronously, sets visibility from build flags and stored preferences, then starts
 * background reads whose results return through the callback fields on the main dispatcher. Every
 * source change passes through requestSourceChange, which may ask the user to confirm, then runs
 * an Enable or Disconnect use case that reports to sourceCallback. sourceCallback feeds
 * trackingSourcesCallback, which redraws every source toggle and remembers the list in
 * trackingStatuses. Sources that need an external login open an authorisation page first and are
 * enabled only when the view passes the returned code or token to the matching on...Received
 * method.
 */
package com.zenrania.changers.hilt.fragment

import android.app.Activity
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast
import com.zenrania.changers.BuildConfig
import com.zenrania.changers.allianz.R
import com.zenrania.changers.app.App
import com.zenrania.changers.auth.AuthTokenCache
import com.zenrania.changers.errors.ErrorReporter
import com.zenrania.changers.data.couchbase.SequenceStoreImpl
import com.zenrania.changers.data.couchbase.SharedTimeStore
import com.zenrania.changers.data.repository.UnknownException
import com.zenrania.changers.data.repository.profile.ProfileRepository
import com.zenrania.changers.data.repository.settings.BooleanPrefsStorage
import com.zenrania.changers.data.repository.settings.SolvaRenAutoDefineRepository
import com.zenrania.changers.data.repository.settings.SolvaRenFlagRepository
import com.zenrania.changers.data.repository.settings.TrackingSolvaRenRepository
import com.zenrania.changers.data.repository.settings.TrackingStatusRepository
import com.zenrania.changers.data.web.errorhandling.ErrorInfo
import com.zenrania.changers.data.web.settings.FitbitApi
import com.zenrania.changers.data.web.settings.MisfitClient
import com.zenrania.changers.data.web.settings.RuntasticUrls
import com.zenrania.changers.data.web.settings.SourcesApiImpl
import com.zenrania.changers.domain.model.profile.Profile
import com.zenrania.changers.domain.model.tracking.TrackingSource
import com.zenrania.changers.domain.model.tracking.TrackingStatus
import com.zenrania.changers.domain.model.tracking.TransactionType
import com.zenrania.changers.domain.model.tracking.TransactionType.ACTIVITY_CYCLING
import com.zenrania.changers.domain.model.tracking.TransactionType.ACTIVITY_WALKING
import com.zenrania.changers.domain.usecase.ReadEntity
import com.zenrania.changers.domain.usecase.settings.DisconnectSource
import com.zenrania.changers.domain.usecase.settings.DisconnectSources
import com.zenrania.changers.domain.usecase.settings.EnableFitbit
import com.zenrania.changers.domain.usecase.settings.EnableGarmin
import com.zenrania.changers.domain.usecase.settings.EnableGoogleFit
import com.zenrania.changers.domain.usecase.settings.EnableMisfit
import com.zenrania.changers.domain.usecase.settings.EnableSolvaRen
import com.zenrania.changers.domain.usecase.settings.EnableRuntastic
import com.zenrania.changers.domain.usecase.settings.EnableStepCounter
import com.zenrania.changers.domain.usecase.settings.ReadAnalytics
import com.zenrania.changers.domain.usecase.settings.ReadSolvaRenAutoDefine
import com.zenrania.changers.domain.usecase.settings.ReadNotificationEnabled
import com.zenrania.changers.domain.usecase.settings.ReadTrackingSources
import com.zenrania.changers.domain.usecase.settings.ToggleAnalytics
import com.zenrania.changers.domain.usecase.settings.WriteSolvaRenAutoDefine
import com.zenrania.changers.base.WeakViewPresenter
import com.zenrania.changers.service.webapi.RetrofitProvider
import com.zenrania.changers.service.webapi.tracking.GarminOAuthService
import com.zenrania.changers.shared.BrandFlavor
import com.zenrania.changers.view.shared.RepositoryProvider
import com.zenrania.changers.view.shared.ViewUtils
import com.zenrania.commonclient.format.ChangersLogger
import com.zenrania.commonclient.network.Translator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.scribe.exceptions.OAuthException
import org.scribe.model.Token
import org.scribe.model.Verifier
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

/**
 * The view is held only through a WeakReference, so each view call below is a safe call that does
 * nothing once the screen is gone; callers must not rely on any view method having run.
 */
class MoreScreenPresenter(view: MoreScreenView, translation: Translator) : WeakViewPresenter<MoreScreenPresenter.MoreScreenView>(WeakReference(view), translation) {

    /**
     * Contract the screen implements; the presenter never touches Android widgets directly except
     * for one Toast, and asks permission and settings questions through these methods as well.
     */
    interface MoreScreenView : WeakViewPresenter.WeakView {

        fun showProfileDetails(profile: Profile)

        fun setManualBikingEnabled(enabled: Boolean)

        fun setRuntasticVisible(status: Boolean)

        fun showCarType()

        fun hideCarType()

        fun setNotificationsChecked(enabled: Boolean)

        fun setNotificationsEnabled(enabled: Boolean)

        fun setThirdPartyLoading(isLoading: Boolean)

        fun setLoadingAnalytics(enabled: Boolean)

        fun setAnalyticsChecked(enabled: Boolean)

        fun setGoogleFitCyclingUi(enabled: Boolean)

        fun setGarminCyclingUi(enabled: Boolean)

        fun setManualWalkingEnabled(enabled: Boolean)

        fun setRuntasticEnabledUi(enabled: Boolean)

        fun setGoogleFitWalkingEnabled(enabled: Boolean)

        fun setMisfitEnabledUi(enabled: Boolean)

        fun setGarminWalkingUi(enabled: Boolean)

        fun setFitbitEnabledUi(enabled: Boolean)

        fun requestGoogleFitPermissions(types: List<TransactionType>)

        fun isFeatureSupported(): Boolean

        fun hasSourcePermissions(source: TrackingSource): Boolean

        fun hasRequiredPermissions(source: TrackingSource): Boolean

        fun hasLocationSettings(): Boolean

        fun hasGoogleFitPermissions(): Boolean

        fun showThirdPartyEnableError()

        /**
         * The request code comes back through onActivityResult; 101 and 102 are the only codes
         * that method re-enters with.
         */
        fun requestGoogleFitAccess(requestCode: Int)

        fun requestLocationSettings(requestCode: Int)

        fun hideLastInfoDivider()

        fun showImpressum()

        fun openHomeInfo()

        fun showImpressumPage()

        fun openChallengeSettings()

        fun showAnalyticsInfo()

        fun stopSolvaRen()

        fun setBuiltInVisible(visible: Boolean)

        fun hideAboutUs()

        fun showCarSettingsTitle()

        fun setNotificationsLoading(isLoading: Boolean)

        fun openCarPooling()

        fun openFuelType()

        fun openChallengeResults()

        fun showVersion(version: String)

        fun openUnitSettings()

        fun showAutoTrackingReadError(throwable: Throwable)

        fun showAutoTrackingWriteError(throwable: Throwable)

        fun openProfile()

        fun hideOrganisationDetails()

        /**
         * url defaults to null; every caller in this presenter passes an empty title and HTML
         * content without a url.
         */
        fun showTitleAndWeb(title: String, message: String, url: String? = null)

        fun showEmailComposer(recipient: String, subject: String, body: String)

        fun showProfileInfo(profile: Profile)

        fun setStepCounterCheck(stepCounterActive: Boolean)

        fun showLocationPermissionRequired()

        fun showPrivacyPolicy()

        fun showDefineJourneysFirst()

        fun setAutoDefineLoading(isLoading: Boolean)

        fun setAutoDefineEnabled(enabled: Boolean)

        fun setAutoDefineVisible(show: Boolean)

        fun showAnalytics()

        fun startSolvaRen()

        fun showAnalyticsError(throwable: Throwable?)

        fun openEventLog()

        fun showGarminAccountInUse()

        fun handleError(exception: Throwable)

        fun setSolvaRenBadge(enabled: Boolean)

        fun hideAnalytics()

        fun showSourcesError(throwable: Throwable?)

        fun showNotificationsError(throwable: Throwable?)

        fun openUrl(url: String)

        /**
         * Takes the same source and type list that onSourceSelected and onSourcePermissionsDenied
         * receive.
         */
        fun requestSourceChangeFor(source: TrackingSource, types: List<TransactionType>)

        fun hidePrivacyPolicy()

        fun showFaq()

        fun hideGoogleFit()

        fun openNotificationPreferences()

        fun stopStepCounterService()

        /**
         * onDismiss is used to replay the last known source list so the toggle the user flipped
         * snaps back.
         */
        fun showCannotSwitchWhileTracking(onDismiss: () -> Unit)

        /**
         * transaction is null when the current source is MOTION_TAG, since that source covers
         * several activity types at once.
         */
        fun confirmSourceSwitch(transaction: TransactionType?, current: TrackingSource, onAccept: () -> Unit, onDecline: () -> Unit?)

        fun showSourceConflict(transaction: TransactionType, current: TrackingSource, requested: TrackingSource, onAccept: () -> Unit, onDecline: () -> Unit?)

        fun showSourcesSaveError(throwable: Throwable)

        fun showAboutUs()

        fun hideCarPooling()

        fun startStepCounterService()

        fun showProfileError(throwable: Throwable?)

        fun showTermsAndConditions()

        fun showAutoTrackingEnableError(throwable: Throwable)

        fun showSupportEmailButton()

        fun hideSupportEmail()

        fun showOrganisationDetails()

        fun hideTermsAndConditions()

        fun hideFaq()

        fun showCarPooling()

        fun showSourcesUpdated()

        fun showGoogleFit()

        fun hideImpressum()

        fun hideCarSettingsTitle()

        fun notifyRefresh()

        fun reloadData(forceRefresh: Boolean)
    }

    /**
     * Assigned once in init from RepositoryProvider; loaded synchronously in onStart.
     */
    private val profileRepository: ProfileRepository

    /**
     * Shared by every Enable and Disconnect use case built in this class, so all source changes
     * talk to the same API instance.
     */
    private val sourcesApi = SourcesApiImpl(AuthTokenCache, RetrofitProvider.activityRetrofit)

    /**
     * Built on first use, which only happens when a Runtastic URL is needed.
     */
    private val webSettingsApi by lazy {
        RuntasticUrls("https://activity.tracking.example/api/")
    }

    private val settingsRepository: TrackingStatusRepository

    private val solvaRenSettingsRepository: TrackingSolvaRenRepository

    private val solvaRenAutoDefineRepository: SolvaRenAutoDefineRepository

    /**
     * Set in onStart; showProfile and openOrganisationPage read it and do nothing useful while it
     * is null.
     */
    private var profile: Profile? = null

    /**
     * Last list delivered to trackingSourcesCallback.onSuccess, or null before the first read.
     * Declining a dialog replays it so the toggles return to the stored state; while null, nothing
     * is replayed.
     */
    private var trackingStatuses: List<TrackingStatus>? = null

    /**
     * Starts at 0 so the first onStart always passes the 15 second throttle.
     */
    private var lastFetchTime: Long = 0

    /**
     * Counts taps on the version label; resetClickCountAction clears it after 4 seconds without a
     * tap.
     */
    private var clickCount = 0

    /**
     * Used to reach the main thread from IO coroutines and to schedule the delayed tap-count
     * reset.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    private val notificationRepository = BooleanPrefsStorage(App.prefs)
    private val analyticsRepository = SolvaRenFlagRepository(App.prefs)

    /**
     * Two repositories come from RepositoryProvider, the other two are built here on the shared
     * auth cache, App.couchbase, App.prefs and the activity Retrofit instance.
     */
    init {
        profileRepository = RepositoryProvider.instance.provideUserRepository()

        settingsRepository = TrackingStatusRepository(AuthTokenCache, App.couchbase, RetrofitProvider.activityRetrofit)

        solvaRenSettingsRepository = RepositoryProvider.instance.provideSettingsSyncRepository()

        solvaRenAutoDefineRepository = SolvaRenAutoDefineRepository(AuthTokenCache, App.prefs, RetrofitProvider.activityRetrofit)
    }

    /**
     * Throttled: if the previous full refresh finished less than 15 seconds ago, the method
     * returns and the screen keeps its current state. For example, a restart 10 seconds after the
     * last mark is skipped, one 20 seconds after reruns everything.
     */
    override fun onStart() {
        super.onStart()

        if (isRecentlyFetched()) return

        // The profile is stored before updateOrganisationFields runs, because that method reads
        // this.profile rather than its argument; load() must return a profile here, since the !!
        // calls throw if it does not.
        profile = profileRepository.load()
        viewReference.get()?.showProfileDetails(profile!!)

        updateProfileView(profile!!)
        // Copies organisation flags into App.prefs before updateMotionSetting reads
        // prefs.tutorialDone, so the FAQ entry follows the freshly loaded organisation.
        updateOrganisationFields()

        updateVisibilitySettings()
        updateCarSettings()

        updateImpressumVisibility()
        updateSupportEmailVisibility()

        // From here on, the loads only start background work; their results arrive later through
        // the callback fields.
        startNotificationCheck()
        loadAnalytics()

        updateSyncState()
        updateMotionSetting()
        updateCameraSetting()
        updateLocationSetting()

        viewReference.get()?.hideLastInfoDivider()

        reloadTrackingSources(false)
        startSolvaRenAutoDefine()
        showAppVersion()

        // Marked after the background reads are started, not after they finish, so the 15 second
        // window runs from this point.
        markFetchTime()
    }

    private fun markFetchTime() {
        lastFetchTime = System.currentTimeMillis()
    }

    /**
     * Three outcomes when force is true. If MOTION_TAG source permissions and location settings
     * are both present, it enables SolvaRen (passing false) and clears the first-run flag. If
     * location settings are missing, it asks for them with request code 709 and stops. Otherwise
     * it asks the view for a source change covering all trackable types. When force is false it
     * disconnects every trackable type instead.
     */
    private fun applySolvaRenAutoStart(force: Boolean) {
        if (force && viewReference.get()?.hasSourcePermissions(TrackingSource.MOTION_TAG) == true && viewReference.get()?.hasLocationSettings() == true) {
            EnableSolvaRen(sourceCallback, CoroutineScope(Dispatchers.IO), CoroutineScope(
                    Dispatchers.Main), solvaRenSettingsRepository, settingsRepository, false, sourcesApi).perform()
            // Any successful start of auto-tracking counts as leaving the first run, as in
            // toggleStepCounter and handleSolvaRenSelection.
            App.prefs.isFirstRun = false
            return
        }

        if (force && viewReference.get()?.hasLocationSettings() != true) {
            viewReference.get()?.requestLocationSettings(709)
            return
        }

        if (force) {
            viewReference.get()?.requestSourceChangeFor(TrackingSource.MOTION_TAG, TransactionType.trackableTypes())
        } else {
            DisconnectSources(sourceCallback, TransactionType.trackableTypes(), CoroutineScope(Dispatchers.IO), CoroutineScope(Dispatchers.Main), sourcesApi, settingsRepository).disconnect()
        }
    }


    /**
     * BrandFlavor.isKudosEnabled decides for this profile whether the organisation section is
     * shown; it is re-run whenever a new profile is applied.
     */
    private fun updateProfileView(profile: Profile) {
        val isSupported = BrandFlavor.isKudosEnabled(profile)

        if (isSupported) {
            viewReference.get()?.showOrganisationDetails()
        } else {
            viewReference.get()?.hideOrganisationDetails()
        }
    }

    /**
     * Gate for every user-driven source change. The spinner is turned on first. If
     * prefs.isEarlyAdopter() is true, no change is allowed and dismissing the dialog replays
     * trackingStatuses. The current source for the transaction is read synchronously from
     * settingsRepository. With no current source, or MANUAL, runAfterChange runs at once;
     * otherwise the user must accept a dialog first. Example: walking is on FITBIT and the user
     * turns on Garmin walking, so showSourceConflict(WALKING, FITBIT, GARMIN) is shown and Garmin
     * is enabled only on accept.
     */
    private fun requestSourceChange(transaction: TransactionType, trackingSource: TrackingSource, runAfterChange: () -> Unit) {
        viewReference.get()?.setThirdPartyLoading(true)
        if (App.prefs.isEarlyAdopter()) {
            viewReference.get()?.showCannotSwitchWhileTracking {
                trackingStatuses?.apply { trackingSourcesCallback.onSuccess(this) }
            }
            return
        }

        val sources = settingsRepository.load()

        // Only the first status for this activity counts if the stored list holds more than one.
        val current: TrackingSource? = sources?.firstOrNull {
            it.activity == transaction
        }?.source

        if (current == null || current == TrackingSource.MANUAL) {
            runAfterChange()
            return
        }

        // Accepting turns the spinner on again before running the change, since the dialog may
        // follow an earlier redraw that cleared it.
        val onAccept = {
            viewReference.get()?.setThirdPartyLoading(true)
            runAfterChange()
        }

        // Declining replays the last known list so the flipped toggle returns to its stored state.
        val onDecline = {
            trackingStatuses?.let { trackingSourcesCallback.onSuccess(it) }
        }

        // Switching to MANUAL only needs a confirmation, while switching between two real sources
        // is shown as a conflict naming both.
        if (trackingSource == TrackingSource.MANUAL) {
            viewReference.get()
                    ?.confirmSourceSwitch(if (current == TrackingSource.MOTION_TAG) null else transaction, current,
                                          onAccept, onDecline)
        } else {
            viewReference.get()?.showSourceConflict(transaction, current, trackingSource, onAccept, onDecline)
        }
    }

    /**
     * force is passed to ReadTrackingSources together with SharedTimeStore and SequenceStoreImpl;
     * the result or cached fallback goes to trackingSourcesCallback, which clears the spinner set
     * here.
     */
    fun reloadTrackingSources(force: Boolean) {
        val trackingSourceCallback: ReadEntity.ReadCallback<List<TrackingStatus>> = trackingSourcesCallback
        ReadTrackingSources(trackingSourceCallback, CoroutineScope(Dispatchers.IO), CoroutineScope(Dispatchers.Main), settingsRepository, SharedTimeStore, SequenceStoreImpl, force).perform()
        viewReference.get()?.setThirdPartyLoading(true)
    }

    private fun showAppVersion() {
        viewReference.get()?.showVersion("7.17.4.9")
    }

    /**
     * Reads the stored auto-define flag; solvaRenCallback clears the loading state and sets the
     * switch.
     */
    private fun startSolvaRenAutoDefine() {
        ReadSolvaRenAutoDefine(solvaRenCallback, CoroutineScope(Dispatchers.IO), CoroutineScope(
                Dispatchers.Main), solvaRenAutoDefineRepository).perform()
        viewReference.get()?.setAutoDefineLoading(true)
    }

    /**
     * Enabling needs two steps in order: Google Fit account access first (request code 102, which
     * onActivityResult routes back here with true), then the cycling permissions. Only when both
     * are present does EnableGoogleFit run. Each early return leaves the view to come back once
     * access or permission is granted.
     */
    private fun handleGoogleFitCycling(enable: Boolean) {
        if (enable) {
            if (viewReference.get()?.hasGoogleFitPermissions() != true) {
                viewReference.get()?.requestGoogleFitAccess(102)
                return
            }
            if (viewReference.get()?.hasRequiredPermissions(TrackingSource.GOOGLE_FIT) != true) {
                viewReference.get()?.requestGoogleFitPermissions(listOf(TransactionType.ACTIVITY_CYCLING))
                return
            }
            EnableGoogleFit(sourceCallback, CoroutineScope(Dispatchers.IO), CoroutineScope(
                    Dispatchers.Main), TransactionType.ACTIVITY_CYCLING, settingsRepository, sourcesApi).perform()
        } else {
            DisconnectSource(sourceCallback, TransactionType.ACTIVITY_CYCLING, CoroutineScope(Dispatchers.IO), CoroutineScope(Dispatchers.Main), sourcesApi, settingsRepository).perform()
        }
    }

    /**
     * Same steps as the cycling version, but with request code 101 and the walking type.
     */
    private fun handleGoogleFitWalking(enable: Boolean) {
        if (enable) {
            if (viewReference.get()?.hasGoogleFitPermissions() != true) {
                viewReference.get()?.requestGoogleFitAccess(101)
                return
            }
            if (viewReference.get()?.hasRequiredPermissions(TrackingSource.GOOGLE_FIT) != true) {
                viewReference.get()?.requestGoogleFitPermissions(listOf(TransactionType.ACTIVITY_WALKING))
                return
            }
            EnableGoogleFit(sourceCallback, CoroutineScope(Dispatchers.IO), CoroutineScope(
                    Dispatchers.Main), TransactionType.ACTIVITY_WALKING, settingsRepository, sourcesApi).perform()
        } else {
            DisconnectSource(sourceCallback, TransactionType.ACTIVITY_WALKING, CoroutineScope(Dispatchers.IO), CoroutineScope(Dispatchers.Main), sourcesApi, settingsRepository).perform()
        }
    }

    /**
     * prefs.tutorialDone is written from organisation.faqEnabled in updateOrganisationFields; a
     * null value counts as false and hides the FAQ.
     */
    private fun updateMotionSetting() {
        if (App.prefs.tutorialDone == true) {
            viewReference.get()?.showFaq()
        } else {
            viewReference.get()?.hideFaq()
        }
    }


    /**
     * Three cases: analytics disabled in the build hides the entry and reads nothing; enabled but
     * hidden does the same; enabled and visible shows the entry and then reads the stored value
     * into analyticsCallback.
     */
    private fun loadAnalytics() {
        if (BuildConfig.ANALYTICS_ENABLED) {
            if (BuildConfig.ANALYTICS_HIDDEN) {
                viewReference.get()?.hideAnalytics()
                return
            } else {
                viewReference.get()?.showAnalytics()
            }
        }else {
            viewReference.get()?.hideAnalytics()
            return
        }
        ReadAnalytics(analyticsCallback, CoroutineScope(Dispatchers.IO), CoroutineScope(Dispatchers.Main), analyticsRepository).perform()
    }

    /**
     * A null or false prefs.gender hides the about-us entry.
     */
    private fun updateSyncState() {
        if (App.prefs.gender == true) {
            viewReference.get()?.showAboutUs()
        } else {
            viewReference.get()?.hideAboutUs()
        }
    }

    /**
     * Both disconnect helpers report to sourceCallback, whose no-argument onSuccess forces a fresh
     * read of all sources.
     */
    private fun disconnectCyclingSource() {
        DisconnectSource(sourceCallback, TransactionType.ACTIVITY_CYCLING, CoroutineScope(Dispatchers.IO), CoroutineScope(Dispatchers.Main), sourcesApi, settingsRepository).perform()
    }

    private fun disconnectWalkingSource() {
        DisconnectSource(sourceCallback, TransactionType.ACTIVITY_WALKING, CoroutineScope(Dispatchers.IO), CoroutineScope(Dispatchers.Main), sourcesApi, settingsRepository).perform()
    }

    /**
     * Maps the switch to a target source for walking, STEP_COUNTER when on and MANUAL when off, so
     * requestSourceChange can choose between conflict and confirmation dialogs.
     */
    private fun toggleStepCounter(enabled: Boolean) {
        val trackingSource = if (enabled) TrackingSource.STEP_COUNTER else TrackingSource.MANUAL
        requestSourceChange(TransactionType.ACTIVITY_WALKING, trackingSource) {
            viewReference.get()?.setThirdPartyLoading(true)
            if (enabled) {
                EnableStepCounter(sourceCallback, CoroutineScope(Dispatchers.IO), CoroutineScope(Dispatchers.Main), settingsRepository, sourcesApi).perform()
                App.prefs.isFirstRun = false
            } else {
                disconnectWalkingSource()
            }
        }
    }

    /**
     * Example: with lastFetchTime at 0 the difference is the whole epoch time, far above 15000 ms,
     * so this returns false.
     */
    private fun isRecentlyFetched(): Boolean {
        return System.currentTimeMillis() - lastFetchTime < TimeUnit.SECONDS.toMillis(15)
    }

    /**
     * Privacy-policy entry follows prefs.verified; null counts as false.
     */
    private fun updateCameraSetting() {
        if (App.prefs.verified == true) {
            viewReference.get()?.showPrivacyPolicy()
        } else {
            viewReference.get()?.hidePrivacyPolicy()
        }
    }

    /**
     * Terms entry follows prefs.newsletter; null counts as false.
     */
    private fun updateLocationSetting() {
        if (App.prefs.newsletter == true) {
            viewReference.get()?.showTermsAndConditions()
        } else {
            viewReference.get()?.hideTermsAndConditions()
        }
    }

    /**
     * The title is shown when either car flag is on. Example: fuel off and pooling on shows the
     * title and car pooling but hides the car-type entry.
     */
    private fun updateCarSettings() {
        val hasFuel = BuildConfig.CAR_FUEL_SETTINGS_ENABLED
        val hasSources = BuildConfig.CAR_FUEL_SETTINGS_ENABLED || BuildConfig.CAR_POOLING_SETTINGS_ENABLED
        if (!hasSources) {
            viewReference.get()?.hideCarSettingsTitle()
        } else {
            viewReference.get()?.showCarSettingsTitle()
        }

        if (hasFuel) {
            viewReference.get()?.showCarType()
        } else {
            viewReference.get()?.hideCarType()
        }

        if (BuildConfig.CAR_POOLING_SETTINGS_ENABLED) {
            viewReference.get()?.showCarPooling()
        } else {
            viewReference.get()?.hideCarPooling()
        }
    }

    /**
     * If the view is gone, isFeatureSupported is treated as false; the Google Fit entry follows
     * the ENABLE_RUNTASTIC build flag.
     */
    private fun updateVisibilitySettings() {

        val hasSources = viewReference.get()?.isFeatureSupported() == true
        viewReference.get()?.setBuiltInVisible(hasSources)
        if (!BuildConfig.ENABLE_RUNTASTIC) {
            viewReference.get()?.hideGoogleFit()
        } else {
            viewReference.get()?.showGoogleFit()
        }
    }

    /**
     * Copies four organisation flags into App.prefs; with no profile or organisation each setter
     * receives null. Only tutorialDone is read back in this class, by updateMotionSetting.
     */
    private fun updateOrganisationFields() {
        App.prefs.setTermsAccepted(profile?.organisation?.descriptionEnabled)
        App.prefs.setPremium(profile?.organisation?.privacyPolicyEnabled)
        App.prefs.setPremiumTrial(profile?.organisation?.termsOfServiceEnabled)
        App.prefs.setTutorialDone(profile?.organisation?.faqEnabled)
    }

    /**
     * Visibility depends only on the build flag, so it is the same on every start.
     */
    private fun updateImpressumVisibility() {
        if (!BuildConfig.ENABLE_IMPRESSUM) {
            viewReference.get()?.hideImpressum()
        } else {
            viewReference.get()?.showImpressum()
        }
    }

    private fun updateSupportEmailVisibility() {
        if (!BuildConfig.ENABLE_SUPPORT_EMAIL) {
            viewReference.get()?.hideSupportEmail()
        } else {
            viewReference.get()?.showSupportEmailButton()
        }
    }

    /**
     * This has the same shape as applySolvaRenAutoStart, but it checks isSourceConnected instead
     * of isSourceSelected. It uses dialog 707, passes true rather than false to EnableSolvaRen,
     * and limits the disconnect and request to solvaRenTypes().
     */
    private fun handleSolvaRenSelection(force: Boolean) {
        // Unlike applySolvaRenAutoStart, the spinner is turned on before any branch, so every
        // outcome waits for sourceCallback or a new reload to clear it.
        viewReference.get()?.setThirdPartyLoading(true)

        if (force && viewReference.get()?.hasRequiredPermissions(TrackingSource.MOTION_TAG) == true && viewReference.get()?.hasLocationSettings() == true) {
            EnableSolvaRen(sourceCallback, CoroutineScope(
                    Dispatchers.IO), CoroutineScope(Dispatchers.Main), solvaRenSettingsRepository, settingsRepository, true, sourcesApi).perform()
            App.prefs.isFirstRun = false
            return
        }

        // Reached only when permissions or location are missing; a missing location setting is
        // asked for first, and permissions are requested only once location settings are present.
        if (force && viewReference.get()?.hasLocationSettings() != true) {
            viewReference.get()?.requestLocationSettings(707)
            return
        }

        if (force) {
            viewReference.get()?.requestSourceChangeFor(
                    TrackingSource.MOTION_TAG, TransactionType.solvaRenTypes())
        } else {
            DisconnectSources(sourceCallback, TransactionType.solvaRenTypes(), CoroutineScope(Dispatchers.IO), CoroutineScope(Dispatchers.Main), sourcesApi, settingsRepository).disconnect()
        }
    }

    private val profileCallback: ReadEntity.ReadCallback<Profile> = object : ReadEntity.ReadCallback<Profile> {
        override fun onError(throwable: Throwable) {
            viewReference.get()?.showProfileError(throwable)
        }

        override fun onErrorWithCached(throwable: Throwable, cachedVersion: Profile) {
            profile = cachedVersion
            updateProfileView(cachedVersion)

            viewReference.get()?.showProfileDetails(cachedVersion)
            App.prefs.setTermsAccepted(cachedVersion.organisation.descriptionEnabled)
            App.prefs.setPremium(cachedVersion.organisation.privacyPolicyEnabled)
            App.prefs.setPremiumTrial(cachedVersion.organisation.termsOfServiceEnabled)
            App.prefs.setTutorialDone(cachedVersion.organisation.faqEnabled)
        }

        override fun onSuccess(entity: Profile) {
            profile = entity
            updateProfileView(entity)

            viewReference.get()?.showProfileDetails(entity)
            App.prefs.setTermsAccepted(entity.organisation.descriptionEnabled)
            App.prefs.setPremium(entity.organisation.privacyPolicyEnabled)
            App.prefs.setPremiumTrial(entity.organisation.termsOfServiceEnabled)
            App.prefs.setTutorialDone(entity.organisation.faqEnabled)
        }
    }

    /**
     * Both outcomes pass false to setNotificationsEnabled; on success the stored value sets the
     * checked state, and on failure an error is shown instead.
     */
    private val notificationCallback = object : ReadNotificationEnabled.NotificationCallback {
        override fun onFailure(throwable: Throwable) {
            viewReference.get()?.setNotificationsEnabled(false)
            viewReference.get()?.showNotificationsError(throwable)
        }

        override fun onResult(result: Boolean) {
            viewReference.get()?.setNotificationsEnabled(false)
            viewReference.get()?.setNotificationsChecked(result)
        }
    }

    /**
     * Shared by ReadAnalytics and ToggleAnalytics, so after a toggle the switch is set to the
     * value the use case reports, not the value the user tapped.
     */
    private val analyticsCallback = object : ReadAnalytics.AnalyticsCallback {
        override fun onSuccess(result: Boolean) {
            viewReference.get()?.setLoadingAnalytics(false)
            viewReference.get()?.setAnalyticsChecked(result)
        }

        override fun onError(throwable: Throwable) {
            viewReference.get()?.setLoadingAnalytics(false)
            viewReference.get()?.showAnalyticsError(throwable)
        }
    }

    /**
     * Central redraw for every source toggle; both reloads and sourceCallback.onSuccess end up in
     * onSuccess here.
     */
    private val trackingSourcesCallback: ReadEntity.ReadCallback<List<TrackingStatus>> = object : ReadEntity.ReadCallback<List<TrackingStatus>> {
        override fun onError(throwable: Throwable) {
            ChangersLogger.logInfo(Log.getStackTraceString(throwable))
            viewReference.get()?.showSourcesError(throwable)
        }


        // A cached list is treated exactly like fresh data, and the error itself is not shown.
        override fun onErrorWithCached(throwable: Throwable, cachedVersion: List<TrackingStatus>) {
            onSuccess(cachedVersion)
        }

        // Stores the list first so later dialog declines replay this exact state.
        override fun onSuccess(entity: List<TrackingStatus>) {
            trackingStatuses = entity
            ChangersLogger.logMessage("MoreScreenFragment", "===================================")
            entity.forEach { source ->
                ChangersLogger.logMessage("MoreScreenFragment", "Type ${source.activity}, Source: ${source.source}")
            }

            // The badge needs every non-walking status to be MOTION_TAG; all() on an empty
            // filtered list is true. Example: [WALKING on STEP_COUNTER, CYCLING on MOTION_TAG]
            // gives true, while CYCLING on GOOGLE_FIT gives false.
            viewReference.get()?.setSolvaRenBadge(entity.filter { it.activity != ACTIVITY_WALKING }
                    .all { it.source == TrackingSource.MOTION_TAG })
            // Among non-walking statuses, cycling must not be MOTION_TAG and every other type must
            // be. Example: [WALKING on MANUAL, CYCLING on GOOGLE_FIT] shows auto-define; CYCLING
            // on MOTION_TAG hides it.
            viewReference.get()?.setAutoDefineVisible(entity.filter { it.activity != ACTIVITY_WALKING }.all {
                if (it.activity == ACTIVITY_CYCLING) {
                    it.source != TrackingSource.MOTION_TAG
                } else {
                    it.source == TrackingSource.MOTION_TAG
                }
            })


            // hasSolvaRen counts MOTION_TAG on any activity, walking included, unlike the badge
            // check above.
            val hasSolvaRen = entity.any { it.source == TrackingSource.MOTION_TAG }
            val hasStepCountsAutoDetect = entity.any { it.source == TrackingSource.STEP_COUNTER && it.activity == ACTIVITY_WALKING }
            viewReference.get()?.setStepCounterCheck(hasStepCountsAutoDetect)
            viewReference.get()?.setNotificationsLoading(hasSolvaRen)

            // Each provider toggle is on only when that exact source and activity pair appears, so
            // a source on cycling never lights the walking switch.
            viewReference.get()?.setFitbitEnabledUi(entity.any { it.source == TrackingSource.FITBIT && it.activity == ACTIVITY_WALKING })
            viewReference.get()?.setMisfitEnabledUi(entity.any { it.source == TrackingSource.MISFIT && it.activity == ACTIVITY_WALKING })
            viewReference.get()?.setRuntasticEnabledUi(entity.any { it.source == TrackingSource.RUNTASTIC && it.activity == ACTIVITY_WALKING })
            viewReference.get()?.setGarminWalkingUi(entity.any { it.source == TrackingSource.GARMIN && it.activity == ACTIVITY_WALKING })
            viewReference.get()?.setGarminCyclingUi(entity.any { it.source == TrackingSource.GARMIN && it.activity == ACTIVITY_CYCLING })

            viewReference.get()?.setGoogleFitWalkingEnabled(entity.any { it.source == TrackingSource.GOOGLE_FIT && it.activity == ACTIVITY_WALKING })
            viewReference.get()?.setGoogleFitCyclingUi(entity.any { it.source == TrackingSource.GOOGLE_FIT && it.activity == ACTIVITY_CYCLING })
            viewReference.get()?.setManualBikingEnabled(entity.any { it.source == TrackingSource.MANUAL && it.activity == ACTIVITY_CYCLING })

            viewReference.get()?.setManualWalkingEnabled(entity.any { it.source == TrackingSource.MANUAL && it.activity == ACTIVITY_WALKING })
            viewReference.get()?.setRuntasticVisible(entity.any { it.source == TrackingSource.RUNTASTIC && it.activity == ACTIVITY_WALKING })

            // Clears the spinner set by reloadTrackingSources, requestSourceChange and the token
            // handlers.
            viewReference.get()?.setThirdPartyLoading(false)
            // The step counter service runs only while walking is assigned to STEP_COUNTER, and is
            // stopped on every redraw where it is not.
            if (entity.any { it.source == TrackingSource.STEP_COUNTER && it.activity == ACTIVITY_WALKING }) {
                viewReference.get()?.startStepCounterService()
            } else {
                viewReference.get()?.stopStepCounterService()
            }

            when {
                hasSolvaRen -> {
                    viewReference.get()?.startSolvaRen()
                }
                else -> {
                    viewReference.get()?.stopSolvaRen()
                }
            }
        }
    }

    /**
     * One object serves every Enable and Disconnect use case, so any source change ends in the
     * same handlers: clear the spinner, then redraw or report an error.
     */
    private val sourceCallback = object : EnableGoogleFit.Callback, EnableFitbit.PerformCallback, EnableMisfit.Callback, EnableRuntastic.Callback2, EnableGarmin.Callback2, EnableSolvaRen.SolvaRenCallback, EnableStepCounter.StepCounterCallback, DisconnectSource.DisconnectCallback {

        override fun onSwitchFailed() {
            viewReference.get()?.setThirdPartyLoading(false)
            viewReference.get()?.showThirdPartyEnableError()
        }

        // Uses the scribe OAuth 1 flow: fetch a request token off the main thread, store its token
        // and secret in App.prefs for the later exchange, then open the authorisation URL on the
        // main dispatcher. An OAuthException while fetching shows the account-in-use message
        // instead.
        override fun onGiveUp() {
            viewReference.get()?.setThirdPartyLoading(false)

            // Fetches a Garmin request token off the main thread and opens the authorisation page
            GlobalScope.launch(Dispatchers.IO) {
                val service = GarminOAuthService.consumer
                try {
                    val requestToken = service.requestToken
                    App.prefs.deviceToken = requestToken.token
                    App.prefs.setProfession(requestToken.secret)
                    val url = Uri.parse(service.getAuthorizationUrl(requestToken)).toString()
                    ChangersLogger.logMessage("MoreScreenPresenter", "GARMIN\n\tURL: $url")
                    GlobalScope.launch(Dispatchers.Main) {
                        viewReference.get()?.openUrl(url)
                    }
                } catch (oae: OAuthException) {
                    viewReference.get()?.showGarminAccountInUse()
                }
            }
        }

        // The Runtastic login page; the result comes back through onRuntasticTokenReceived.
        override fun onGiveUp2() {
            viewReference.get()?.openUrl(webSettingsApi.runtasticAuthUrl)
        }

        // The Misfit login page; the result comes back through onMisfitTokenReceived.
        override fun onGiveUp3() {
            viewReference.get()?.openUrl(MisfitClient.buildAuthorizeUrl())
        }

        // The Fitbit login page; the result comes back through onFitbitCodeReceived.
        override fun onGiveUp4() {
            viewReference.get()?.openUrl(FitbitApi.authorizationUrl())
        }

        // Redraws at once with the returned list, shows the updated notice only when a
        // STEP_COUNTER or MOTION_TAG source is present, and then forces a fresh read so the screen
        // matches the stored state.
        override fun onSuccess(newSources: List<TrackingStatus>) {
            viewReference.get()?.setThirdPartyLoading(false)
            trackingSourcesCallback.onSuccess(newSources)
            if (newSources.any { it.source == TrackingSource.STEP_COUNTER || it.source == TrackingSource.MOTION_TAG }) {
                viewReference.get()?.showSourcesUpdated()
            }
            reloadTrackingSources(true)
        }

        // Disconnects report no list, so only a forced reload redraws.
        override fun onSuccess() {
            reloadTrackingSources(true)
        }

        // UnknownException gets the save error; any other throwable goes to the view's generic
        // handler. The spinner is cleared in both cases.
        override fun onError(throwable: Throwable) {
            ChangersLogger.logException("MoreScreenPresenter", throwable)
            if (throwable is UnknownException) {
                viewReference.get()?.showSourcesSaveError(throwable)
            } else {
                viewReference.get()?.handleError(throwable)
            }
            viewReference.get()?.setThirdPartyLoading(false)
        }

        override fun onFailure(throwable: Throwable) {
            ChangersLogger.logException("MoreScreenPresenter", throwable)
            viewReference.get()?.setThirdPartyLoading(false)
            viewReference.get()?.showAutoTrackingEnableError(throwable)
        }
    }

    /**
     * Shared by the read and write auto-define use cases, so both end in the same switch update.
     */
    private val solvaRenCallback = object : WriteSolvaRenAutoDefine.Callback, ReadSolvaRenAutoDefine.Callback {
        override fun onSuccess(suc: Boolean) {
            viewReference.get()?.setAutoDefineLoading(false)
            viewReference.get()?.setAutoDefineEnabled(suc)
        }

        // Nothing is shown once the view is gone. A write failure caused by
        // DefineJourneysFirstException asks the user to define journeys first and turns the switch
        // off. Other write failures show the underlying cause, and any other throwable is reported
        // as a read error.
        override fun onError(throwable: Throwable) {
            viewReference.get()?.let { view ->
                ChangersLogger.logThrowable(throwable)
                if (throwable is SolvaRenAutoDefineRepository.CannotWriteSettingsException) {
                    if (throwable.cause is SolvaRenAutoDefineRepository.DefineJourneysFirstException) {
                        view.showDefineJourneysFirst()
                        viewReference.get()?.setAutoDefineLoading(false)
                        viewReference.get()?.setAutoDefineEnabled(false)
                    } else {
                        view.showAutoTrackingWriteError(throwable.cause ?: throwable)
                    }
                } else {
                    view.showAutoTrackingReadError(throwable.cause ?: throwable)
                }
            }
        }

    }

    /**
     * Posted with a 4 second delay by onVersionTapped and removed on each new tap, so only a pause
     * of 4 seconds resets the count.
     */
    private val resetClickCountAction = Runnable {
        clickCount = 0
    }

    /**
     * Enabling only opens the Fitbit login; the source is switched when onFitbitCodeReceived gets
     * the code back.
     */
    fun setFitbitEnabled(enabled: Boolean) {
        requestSourceChange(TransactionType.ACTIVITY_WALKING, if (enabled) TrackingSource.FITBIT else TrackingSource.MANUAL) {
            if (enabled) {
                viewReference.get()?.openUrl(FitbitApi.authorizationUrl())
            } else {
                disconnectWalkingSource()
            }
        }
    }

    /**
     * Only an OK result for 101 or 102 re-enters the Google Fit enable path. Any other result for
     * any code forces a reload so the toggles return to the stored state; OK results for other
     * codes do nothing here.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int) {
        ChangersLogger.logMessage("MoreScreenPresenter", "#onActivityResult. RequestCode: $requestCode, ResultCode: $resultCode")

        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                101 -> {
                    handleGoogleFitWalking(true)
                }
                102 -> {
                    handleGoogleFitCycling(true)
                }
            }
        } else {
            reloadTrackingSources(true)
        }
    }

    /**
     * Turns the code from the Fitbit login into an enabled walking source; the result goes to
     * sourceCallback.
     */
    fun onFitbitCodeReceived(code: String) {
        viewReference.get()?.setThirdPartyLoading(true)
        ChangersLogger.logMessage("MoreScreenPresenter", "Got fitibit code")

        EnableFitbit(sourceCallback, CoroutineScope(Dispatchers.IO), CoroutineScope(
                Dispatchers.Main), settingsRepository, code, sourcesApi).perform()
    }

    fun openFitbitPage() {
        viewReference.get()?.openUrl(FitbitApi.getBaseUrl())
    }

    /**
     * Cycling goes to GOOGLE_FIT when on and MANUAL when off; after any confirmation
     * handleGoogleFitCycling performs the access and permission checks.
     */
    fun setGoogleFitCyclingEnabled(enabled: Boolean) {
        requestSourceChange(TransactionType.ACTIVITY_CYCLING, if (enabled) TrackingSource.GOOGLE_FIT else TrackingSource.MANUAL) {
            handleGoogleFitCycling(enabled)
        }
    }

    fun setGoogleFitWalkingEnabled(enabled: Boolean) {
        requestSourceChange(TransactionType.ACTIVITY_WALKING, if (enabled) TrackingSource.GOOGLE_FIT else TrackingSource.MANUAL) {
            handleGoogleFitWalking(enabled)
        }
    }

    /**
     * Second half of the Garmin OAuth 1 flow begun in sourceCallback.onGiveUp. On IO it rebuilds
     * the request token from the callback token and the secret read from App.prefs.language, and
     * exchanges it with the verifier for an access token. View calls are posted to the main thread
     * through mainHandler. On OAuthException an error is shown and the coroutine ends; otherwise
     * Garmin is enabled for walking with the access token and secret.
     */
    fun onGarminTokenReceived(oauthToken: String, oauthVerifier: String) {
        ChangersLogger.logMessage("MoreScreenPresenter", "Got garmin token")

        GlobalScope.launch(Dispatchers.IO) {
            mainHandler.post {
                viewReference.get()?.setThirdPartyLoading(true)
            }

            val service = GarminOAuthService.consumer

            val token: Token
            try {
                val requestSecret = App.prefs.language
                val reqToken = Token(oauthToken, requestSecret)
                token = service.getAccessToken(reqToken, Verifier(oauthVerifier))
            } catch (e: OAuthException) {
                mainHandler.post {
                    viewReference.get()?.showThirdPartyEnableError()
                }
                return@launch
            }

            EnableGarmin(sourceCallback, CoroutineScope(Dispatchers.IO), CoroutineScope(Dispatchers.Main), sourcesApi, settingsRepository, TransactionType.ACTIVITY_WALKING, token.token, token.secret).perform()
        }
    }

    /**
     * Disabling moves cycling back to MANUAL through DisconnectSource; either way sourceCallback
     * handles the result, including onGiveUp, which starts the Garmin login.
     */
    fun setGarminCyclingEnabled(enabled: Boolean) {
        requestSourceChange(TransactionType.ACTIVITY_CYCLING, if (enabled) TrackingSource.GARMIN else TrackingSource.MANUAL) {
            if (enabled) {
                println("ENABLE GARMIN")
                EnableGarmin(sourceCallback, CoroutineScope(Dispatchers.IO), CoroutineScope(Dispatchers.Main), sourcesApi, settingsRepository, TransactionType.ACTIVITY_CYCLING, "", "").perform()
            } else {
                DisconnectSource(sourceCallback, TransactionType.ACTIVITY_CYCLING, CoroutineScope(Dispatchers.IO), CoroutineScope(Dispatchers.Main), sourcesApi, settingsRepository).perform()
            }
        }
    }

    fun openGarminOAuthPage() {
        viewReference.get()?.openUrl(GarminOAuthService.websiteUrl)
    }

    /**
     * Same flow as the cycling version for walking, with the spinner turned on again inside the
     * change.
     */
    fun setGarminWalkingEnabled(enabled: Boolean) {
        requestSourceChange(TransactionType.ACTIVITY_WALKING, if (enabled) TrackingSource.GARMIN else TrackingSource.MANUAL) {
            viewReference.get()?.setThirdPartyLoading(true)
            if (enabled) {
                EnableGarmin(sourceCallback, CoroutineScope(Dispatchers.IO), CoroutineScope(Dispatchers.Main), sourcesApi, settingsRepository, TransactionType.ACTIVITY_WALKING, "", "").perform()
            } else {
                disconnectWalkingSource()
            }
        }
    }

    fun openGarminPortal() {
        viewReference.get()?.openUrl(GarminOAuthService.websiteUrl)
    }

    fun openGoogleFitPage() {
        viewReference.get()?.openUrl("https://www.google.com/fit/")
    }

    fun openGoogleFitHelp() {
        viewReference.get()?.openUrl("https://www.google.com/fit/")
    }

    fun showDetails() {
        viewReference.get()?.openHomeInfo()
    }

    /**
     * Only checking the manual option acts; false returns at once. Because the target is MANUAL, a
     * non-manual current source leads to confirmSourceSwitch before cycling is disconnected.
     */
    fun setManualCyclingEnabled(x: Boolean) {
        if (!x) return
        requestSourceChange(TransactionType.ACTIVITY_CYCLING, TrackingSource.MANUAL) {
            disconnectCyclingSource()
        }
    }

    /**
     * Walking counterpart of setManualCyclingEnabled.
     */
    fun setManualWalkingEnabled(x: Boolean) {
        if (!x) return
        requestSourceChange(TransactionType.ACTIVITY_WALKING, TrackingSource.MANUAL) {
            disconnectWalkingSource()
        }
    }

    /**
     * Enabling only opens the Misfit login; the source is switched when onMisfitTokenReceived gets
     * the token.
     */
    fun setMisfitEnabled(enabled: Boolean) {
        requestSourceChange(TransactionType.ACTIVITY_WALKING, if (enabled) TrackingSource.MISFIT else TrackingSource.MANUAL) {
            if (enabled) {
                viewReference.get()?.openUrl(MisfitClient.buildAuthorizeUrl())
            } else {
                disconnectWalkingSource()
            }
        }
    }

    /**
     * Turns the Misfit code into an enabled source; the spinner is cleared by sourceCallback.
     */
    fun onMisfitTokenReceived(code: String) {
        ChangersLogger.logMessage("MoreScreenPresenter", "Got misfit token")
        viewReference.get()?.setThirdPartyLoading(true)
        EnableMisfit(sourceCallback, CoroutineScope(
                Dispatchers.IO), CoroutineScope(Dispatchers.Main), settingsRepository, code, sourcesApi).perform()
    }

    fun openMisfitPage() {
        viewReference.get()?.openUrl(MisfitClient.getWebsiteUrl())
    }

    fun openSourceChooser() {
        viewReference.get()?.openChallengeSettings()
    }

    fun showConfirmDialog() {
        viewReference.get()?.showAnalyticsInfo()
    }

    /**
     * Does nothing until onStart has loaded a profile.
     */
    fun showProfile() {
        profile?.let { viewReference.get()?.showProfileInfo(it) }
    }

    /**
     * A non-forced reload redraws the toggles from the stored state before the permission notice
     * is shown.
     */
    fun onSourcePermissionsDenied(trackingSource: TrackingSource, transactionTypes: List<TransactionType>) {
        reloadTrackingSources(false)
        viewReference.get()?.showLocationPermissionRequired()
    }

    /**
     * GOOGLE_FIT can enable walking and cycling in the same call. MOTION_TAG goes through
     * handleSolvaRenSelection when cycling is among the types, and through
     * applySolvaRenAutoStart otherwise. Any other source only reports "Not implemented".
     */
    fun onSourceSelected(trackingSource: TrackingSource, transactionTypes: List<TransactionType>) {
        when (trackingSource) {
            // STEP_COUNTER always enables walking, whatever transactionTypes holds.
            TrackingSource.STEP_COUNTER -> {
                toggleStepCounter(true)
            }
            // Walking and cycling are handled one after the other; if account access is missing,
            // each branch asks for it with its own request code.
            TrackingSource.GOOGLE_FIT -> {
                if (transactionTypes.contains(TransactionType.ACTIVITY_WALKING)) {
                    handleGoogleFitWalking(true)
                }
                if (transactionTypes.contains(TransactionType.ACTIVITY_CYCLING)) {
                    handleGoogleFitCycling(true)
                }
            }
            TrackingSource.MOTION_TAG -> {
                if (transactionTypes.contains(TransactionType.ACTIVITY_CYCLING)) {
                    handleSolvaRenSelection(true)
                } else {
                    applySolvaRenAutoStart(true)
                }
            }
            else -> {
                ErrorReporter.showError(ErrorInfo("Not implemented"))
            }
        }
    }

    fun openFeedback() {
        viewReference.get()?.openChallengeResults()
    }

    /**
     * The page content is App.prefs.timezone wrapped as HTML, shown with an empty title.
     */
    fun openAboutPage() {
        val content = ViewUtils.wrapInHtml(App.prefs.timezone)
        viewReference.get()?.showTitleAndWeb("", content)
    }

    /**
     * Only enabling needs the step counter permissions; if they are missing, the view is asked for
     * a walking source change and the switch is left to the later result. Disabling goes straight
     * to toggleStepCounter.
     */
    fun setStepCounterEnabled(enabled: Boolean) {
        if (enabled && viewReference.get()?.hasRequiredPermissions(TrackingSource.STEP_COUNTER) != true) {
            viewReference.get()?.requestSourceChangeFor(TrackingSource.STEP_COUNTER, listOf(TransactionType.ACTIVITY_WALKING))
            return
        }
        toggleStepCounter(enabled)
    }

    /**
     * The page content is App.prefs.faq wrapped as HTML.
     */
    fun openTermsPage() {
        val content = ViewUtils.wrapInHtml(App.prefs.faq)
        viewReference.get()?.showTitleAndWeb("", content)
    }

    fun onSettingsClicked() {
        viewReference.get()?.openProfile()
    }

    /**
     * The page content is App.prefs.termsOfService wrapped as HTML.
     */
    fun openOrganisationTermsAndConditions() {
        val content = ViewUtils.wrapInHtml(App.prefs.termsOfService)
        viewReference.get()?.showTitleAndWeb("", content)
    }

    fun openRuntasticPage() {
        viewReference.get()?.openUrl(webSettingsApi.runtasticSiteUrl)
    }

    /**
     * Enabling only opens the Runtastic login; onRuntasticTokenReceived completes the switch.
     */
    fun setRuntasticEnabled(enabled: Boolean) {
        requestSourceChange(TransactionType.ACTIVITY_WALKING, if (enabled) TrackingSource.RUNTASTIC else TrackingSource.MANUAL) {
            if (enabled) {
                viewReference.get()?.openUrl(webSettingsApi.runtasticAuthUrl)
            } else {
                disconnectWalkingSource()
            }
        }
    }

    fun openTermsScreen() {
        viewReference.get()?.openCarPooling()
    }

    /**
     * Turns the Runtastic code into an enabled source; the result goes to sourceCallback.
     */
    fun onRuntasticTokenReceived(code: String) {
        ChangersLogger.logMessage("MoreScreenPresenter", "Got Runtastic token")
        viewReference.get()?.setThirdPartyLoading(true)

        EnableRuntastic(sourceCallback, CoroutineScope(
                Dispatchers.IO), CoroutineScope(Dispatchers.Main), settingsRepository, code, sourcesApi).perform()
    }

    fun onNotificationsClicked() {
        viewReference.get()?.openNotificationPreferences()
    }

    fun openPrivacyScreen() {
        viewReference.get()?.openFuelType()
    }

    /**
     * The result returns through analyticsCallback, which clears loading and sets the switch to
     * the stored value.
     */
    fun setAnalyticsEnabled(enabled: Boolean) {
        viewReference.get()?.setLoadingAnalytics(true)
        ToggleAnalytics(analyticsCallback, CoroutineScope(Dispatchers.IO), CoroutineScope(Dispatchers.Main), analyticsRepository, enabled).perform()
    }

    /**
     * Example: taps one to nine each restart the 4 second reset timer, and the fifth also shows a
     * toast. The tenth tap, with the count above 9, opens the event log without re-arming the
     * timer, so the reset posted on the ninth tap still fires 4 seconds after that tap and sets
     * the count back to 0.
     */
    fun onVersionTapped() {
        clickCount++
        if (clickCount > 9) {
            viewReference.get()?.openEventLog()
        } else {
            if (clickCount == 5) {
                Toast.makeText(App.instance, "These are not the droids you're looking for", Toast.LENGTH_SHORT).show()
            }
            mainHandler.removeCallbacks(resetClickCountAction)
            mainHandler.postDelayed(resetClickCountAction, TimeUnit.SECONDS.toMillis(4))
        }
    }

    /**
     * The result returns through solvaRenCallback, which sets the switch to the value the use case
     * reports.
     */
    fun setSolvaRenAutoDefine(enabled: Boolean) {
        viewReference.get()?.setAutoDefineLoading(true)
        WriteSolvaRenAutoDefine(solvaRenCallback, CoroutineScope(Dispatchers.IO), CoroutineScope(Dispatchers.Main), solvaRenAutoDefineRepository, enabled).perform()
        viewReference.get()?.setAutoDefineLoading(true)
    }

    fun openTrackingHelp() {
        viewReference.get()?.openUnitSettings()
    }

    /**
     * Reads the stored notification flag from App.prefs; notificationCallback applies it.
     */
    private fun startNotificationCheck() {
        ReadNotificationEnabled(notificationCallback, CoroutineScope(Dispatchers.IO), CoroutineScope(Dispatchers.Main), notificationRepository).perform()
    }

    /**
     * Recipient and subject come from translated strings. The body starts with App.userAgent and a
     * separator line, so the user writes below the device details.
     */
    fun sendSupportEmail() {
        viewReference.get()?.showEmailComposer(translation.formatSingle(R.string.support_email_mailto), translation.formatSingle(R.string.support_email_subject), "${App.userAgent}\n------------------------------------\n\n")
    }

    fun onReloadRequested() {
        viewReference.get()?.showImpressumPage()
    }

    /**
     * Only App.prefs.description feeds the page. When the wrapped content is blank, the about-us entry
     * is hidden instead of an empty page.
     */
    fun openOrganisationPage() {
        val org = profile?.organisation
        val orgName = org?.displayNameOrName
        val url = org?.logo
        val content = ViewUtils.wrapInHtml(App.prefs.description)
        if (content.isBlank()) {
            viewReference.get()?.hideAboutUs()
            return
        }
        viewReference.get()?.showTitleAndWeb("", content)
    }

    companion object

}

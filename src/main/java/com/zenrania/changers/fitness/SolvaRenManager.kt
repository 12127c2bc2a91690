/*
 * Starts, resumes and stops motion tracking through the SolvaRen library, and records what the
 * library reports. startTracking checks three gates in order and acts only on the first unmet one:
 * runtime permissions, then location settings, then a backend enable. The enable's callback
 * restarts tracking with the stored token. resumeSolvaRen and startSolvaRen restart tracking only
 * when a stored status uses the motion source and tracking is inactive. As the library callback,
 * onEvent records transmission times and counts transmissions and errors in app preferences.
 */
package com.zenrania.changers.fitness

import android.text.TextUtils
import com.zenrania.changers.ServiceStarter
import com.zenrania.changers.app.App
import com.zenrania.changers.auth.AuthTokenCache
import com.zenrania.changers.base2.TrackingBaseActivity
import com.zenrania.changers.data.couchbase.TrackingStatusRepository
import com.zenrania.changers.data.permissions.TrackingPermissions
import com.zenrania.changers.data.web.settings.SourcesApiImpl
import com.zenrania.changers.domain.model.tracking.TrackingSource
import com.zenrania.changers.domain.model.tracking.TrackingStatus
import com.zenrania.changers.domain.model.tracking.TransactionType
import com.zenrania.changers.domain.usecase.settings.EnableSolvaRen
import com.zenrania.changers.errors.ErrorReporter
import com.zenrania.changers.service.webapi.RetrofitProvider
import com.zenrania.changers.service.webapi.tracking.TrackingApi
import com.zenrania.changers.view.shared.RepositoryProvider
import com.zenrania.commonclient.format.ChangersLogger
import de.solvaren.tracker.Event
import de.solvaren.tracker.SolvaRen
import de.solvaren.tracker.TransmissionEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

/**
 * A single instance serves as the SolvaRen event callback. Tracking is started with the stored
 * email as the device token.
 */
object SolvaRenManager : SolvaRen.Callback {

    fun startTracking(activityContext: TrackingBaseActivity, isEcoActivity: Boolean) {
        if (!SolvaRen.hasRequiredPermissions()) {
            // Eco and motorised modes request permissions for different lists of activity types.
            TrackingPermissions.requestPermissions(
                    activityContext,
                    TrackingSource.MOTION_TAG,
                    if (isEcoActivity)
                        TransactionType.getEcoActivities()
                    else
                        TransactionType.getMotorisedActivities()
            )
        } else if (!SolvaRen.hasRequiredLocationSettings()) {
            // Request codes for eco and motorised activity tracking
            SolvaRen.requestRequiredLocationSettings(
                    activityContext,
                    if (isEcoActivity)
                        707
                    else
                        709)
        } else {
            // Tracking starts only after the backend enable succeeds; see SolvaRenEnableCallback.
            enableSolvaRen(isEcoActivity)
        }
    }

    /**
     * Resumes tracking from a screen. With a stored token, it either asks for permissions or
     * starts directly. With an empty token, it falls back to the full startTracking flow, which
     * ends in a backend enable.
     */
    fun resumeSolvaRen(trackingApi: TrackingApi, activity: TrackingBaseActivity, isEcoActivity: Boolean) {
        val enabledSources = loadTrackingStatuses().filter { it.sourceId == TrackingSource.MOTION_TAG }
        if (enabledSources.isNotEmpty()) {
            if (!SolvaRen.isTrackingActive()) {
                val deviceToken = App.prefs.solvaRenToken
                if (!TextUtils.isEmpty(deviceToken)) {
                    if (!TrackingPermissions.hasPermissions(activity, TrackingSource.MOTION_TAG)) {
                        TrackingPermissions.requestPermissions(
                                activity,
                                TrackingSource.MOTION_TAG,
                                if (isEcoActivity)
                                    TransactionType.getEcoActivities()
                                else
                                    TransactionType.getMotorisedActivities())
                    } else {
                        SolvaRen.start(deviceToken)
                    }
                } else {
                    startTracking(activity, isEcoActivity)
                }
            }
        }
    }

    /**
     * Variant for starting without a screen. With no activity to ask for permissions or settings,
     * it starts only when a token is already stored, and otherwise only logs.
     */
    fun startSolvaRen() {
        val enabledSources = loadTrackingStatuses().filter { it.sourceId == TrackingSource.MOTION_TAG }
        if (enabledSources.isNotEmpty()) {
            if (!SolvaRen.isTrackingActive()) {
                val deviceToken = App.prefs.solvaRenToken
                if (!TextUtils.isEmpty(deviceToken)) {
                    ChangersLogger.logMessage(ServiceStarter::class.simpleName, "Starting motion tag.")
                    SolvaRen.start(deviceToken)
                }
            } else {
                ChangersLogger.logMessage(ServiceStarter::class.simpleName, "Motion tag token is empty.")
            }
        } else {
            ChangersLogger.logMessage(ServiceStarter::class.simpleName, "Motion tag is not enabled.")
        }
    }

    /**
     * Reads every stored tracking status on each call, so each check sees the latest saved
     * sources.
     */
    private fun loadTrackingStatuses() = TrackingStatusRepository(App.couchbase).findAll()

    fun stopSolvaRen() {
        SolvaRen.stop()
    }

    /**
     * The interactor runs with Default and IO scopes created for this call, and its result goes to
     * SolvaRenEnableCallback.
     */
    private fun enableSolvaRen(isEcoActivity: Boolean) {
        val interactor = EnableSolvaRen(
                SolvaRenEnableCallback(),
                CoroutineScope(Dispatchers.Default),
                CoroutineScope(Dispatchers.IO),
                RepositoryProvider.instance.provideSettingsSyncRepository(),
                RepositoryProvider.instance.provideTrackingStatusRepository(),
                isEcoActivity,
                SourcesApiImpl(AuthTokenCache, RetrofitProvider.activityRetrofit)
        )
        interactor.perform()
    }

    override fun onEvent(event: Event) {
        ChangersLogger.logMessage(ChangersLogger.tagFor(this), "Motion tag event: $event")
        // Formatted in the device zone with the full date-time style and stored as text.
        val now = DateTime.now().toString(DateTimeFormat.fullDateTime())
        when (event) {
            is TransmissionEvent.Success -> {
                App.analytics.sendEvent("tracking", "tracking.motion_tag.transmit")
                ChangersLogger.logMessage(ChangersLogger.tagFor(this), "Motion tag just transmitted data")
                // The first-transmission time is written only while it is blank, so it keeps the
                // earliest success. The last-transmission time and the count change on every
                // success.
                if (App.prefs.solvaRenFirstTransmission.isBlank()) {
                    App.prefs.solvaRenFirstTransmission = now
                }
                App.prefs.solvaRenLastTransmission = now
                App.prefs.solvaRenTransmissionCount += 1
            }
            is TransmissionEvent.Error -> {
                App.analytics.sendCustomEvent("tracking", "tracking.motion_tag.error", event.errorMessage)
                ChangersLogger.logMessage(ChangersLogger.tagFor(this), "Motion tag cannot transmit data")
                App.prefs.solvaRenLastError = now
                App.prefs.solvaRenErrorCount += 1
            }
            else -> {
                // Any other event is only reported to analytics with its text, and preferences
                // stay unchanged.
                App.analytics.sendCustomEvent("tracking", "tracking.motion_tag.unhandled", event.toString())
            }
        }
    }

    class SolvaRenEnableCallback : EnableSolvaRen.SolvaRenCallback {
        override fun onSuccess(newSources: List<TrackingStatus>) {
            // A running tracker is stopped first so that start runs again with the currently
            // stored token.
            if (SolvaRen.isTrackingActive()) {
                SolvaRen.stop()
            }
            SolvaRen.start(App.prefs.solvaRenToken)
        }

        override fun onFailure(throwable: Throwable) {
            // The failure and error paths both go to ErrorReporter and leave tracking as it was.
            ErrorReporter.handleThrowable(throwable)
        }

        override fun onError(throwable: Throwable) {
            ErrorReporter.handleThrowable(throwable)
        }
    }
}

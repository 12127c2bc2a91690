/*
 * Coordinates the tracking screen with a bound TrackingService through a few shared fields.
 * service is set and cleared by the bind callbacks, info is loaded by onStart, and the
 * trackingAllowed and countdownRunning flags gate the start. Starting needs both
 * onServiceConnected and onTrackingAllowed, in either order, and then the countdown. While the
 * service is tracking, a main-looper Handler loop recomputes ActivityMetrics from the whole
 * location history once a second. On stop, the journey is rejected if too short, offered other
 * types if its speed fits no range, or sent; result is set only after the server accepts it.
 */
package com.zenrania.changers.tracking.mapping

import android.location.Location
import android.os.Handler
import android.os.Looper
import com.zenrania.changers.allianz.R
import com.zenrania.changers.app.App
import com.zenrania.changers.auth.AuthTokenCache
import com.zenrania.changers.data.couchbase.SequenceStoreImpl
import com.zenrania.changers.data.couchbase.SharedTimeStore
import com.zenrania.changers.data.local.prefs.UserPreferences
import com.zenrania.changers.data.repository.activity.ActivityInfoRepo
import com.zenrania.changers.domain.model.activity.ActivityInfo
import com.zenrania.changers.domain.model.activity.CreateMobilityActivityResponse
import com.zenrania.changers.domain.model.shared.Distance
import com.zenrania.changers.domain.model.tracking.Journey
import com.zenrania.changers.domain.model.tracking.TransactionType
import com.zenrania.changers.domain.usecase.ReadActivityInfo
import com.zenrania.changers.service.webapi.RetrofitProvider
import com.zenrania.changers.service.webapi.callbacks.BaseCallback
import com.zenrania.changers.service.webapi.tracking.TrackingApi
import com.zenrania.changers.tracking.service.TrackingService
import com.zenrania.changers.tracking.service.TrackingState
import com.zenrania.changers.view.manualtracking.metrics.ActivityMetrics
import com.zenrania.changers.view.manualtracking.metrics.JourneyStats
import com.zenrania.commonclient.format.ChangersLogger
import com.zenrania.commonclient.network.Translator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

/**
 * Drives one manual tracking session of the tracking screen: starts the bound TrackingService once
 * tracking is allowed (after a countdown), shows the journey's figures every second, and on stop
 * checks the journey against the activity's rules (minimum distance, speed range) before sending
 * it.
 */
class ManualTrackingPresenter(
    private val view: View,
    transactionType: TransactionType,
    private val prefs: UserPreferences,
    private val strings: Translator
) {

    interface View {
        fun setPauseEnabled(value: Boolean)
        fun showLoading()
        fun showStarted()
        fun showStopButton()
        fun hideStopButton()
        fun showStartButton()
        fun hideStartButton()
        fun runWhenIdle(seconds: Int, runnable: () -> Unit)
        fun showDistance(minDistance: Distance, finishOnDismiss: Boolean)
        fun reloadActivity()
        fun showPossibilitiesList(requestedActivity: TransactionType, possibilities: List<TransactionType>)
        fun showJourneyResult(stats: JourneyStats)
        fun close()
        fun showActivityTotal(activityType: TransactionType, recoins: Double)
        fun showActivityView(stats: JourneyStats)
        fun showTimeoutPrompt(activityType: TransactionType)
        fun setStopLabel(resId: Int)
        fun showResumeState()
        fun showTransactionType(activityType: TransactionType)
        fun showLocations(locations: List<Location>?)
    }

    companion object {
        /**
         * Seconds handed to runWhenIdle before the service starts.
         */
        private const val COUNTDOWN_SECONDS = 3
        /**
         * Period of the refresh loop in updates.
         */
        private const val UPDATE_INTERVAL_MS = 1000L
        /** Without a single fix this long after the start, the weak GPS prompt is shown (once). */
        private const val LOCATION_TIMEOUT_MS = 60_000L
    }

    /**
     * Changed from outside only through setTransactionType, which also updates the view and may
     * submit.
     */
    var transactionType: TransactionType = transactionType
        private set

    /** True once the journey has been stopped. */
    var isFinished = false
        private set

    /**
     * Null while unbound; each method copies it into a local first, so one call sees one service
     * throughout.
     */
    private var service: TrackingService? = null
    /**
     * Set by onTrackingAllowed and never cleared, so the permission is asked for once per
     * presenter.
     */
    private var trackingAllowed = false
    /**
     * Stops a second countdown when onServiceConnected and onTrackingAllowed both reach
     * startWhenAllowed.
     */
    private var countdownRunning = false
    private var mapShown = false
    /**
     * Keyed by activityId. While empty, the distance and speed checks in onStopClicked are skipped
     * and the journey is sent as it is.
     */
    private var info: Map<TransactionType, ActivityInfo> = emptyMap()
    /**
     * Set only once the server accepts the journey. It tells onStopClicked to show the totals and
     * keeps setTransactionType from sending again.
     */
    private var result: ActivityMetrics? = null
    /**
     * Main looper, so the loop runs on the UI thread with the view calls.
     */
    private val handler = Handler(Looper.getMainLooper())

    private val updates = object : Runnable {
        override fun run() {
            val service = service ?: return
            // Returning without reposting ends the loop; onTrackingStarted restarts it.
            if (service.state != TrackingState.TRACKING) return
            val locations = service.getLocationHistory()
            view.showActivityView(statsOf(metrics(locations, service.trackingStartTime)))
            view.showLocations(locations)
            // For example, started at t and still without a fix at t + 60 001 ms, the prompt is
            // shown. The flag lives in prefs, so it stays shown-once for as long as that flag is
            // kept.
            if (locations.isEmpty() && !prefs.weakGpsPromptShown &&
                System.currentTimeMillis() - service.trackingStartTime > LOCATION_TIMEOUT_MS) {
                prefs.weakGpsPromptShown = true
                view.showTimeoutPrompt(transactionType)
            }
            // The loop reposts itself, one tick per second.
            handler.postDelayed(this, UPDATE_INTERVAL_MS)
        }
    }

    /**
     * Recomputed from the full history on each call, using the current transactionType and info.
     */
    private fun metrics(locations: Collection<Location>, startTime: Long) =
        ActivityMetrics(locations, transactionType, info, startTime).apply { calculate() }

    private fun statsOf(metrics: ActivityMetrics) = JourneyStats(
        transactionType,
        metrics.distance,
        metrics.speed,
        metrics.averageSpeed,
        metrics.co2Saved,
        metrics.recoinsEarned,
        metrics.durationMillis
    )

    /**
     * Loads the rules for each activity before the journey can be checked.
     */
    fun onStart() {
        loadActivityInfo()
        view.reloadActivity()
    }

    /**
     * Stops the refresh loop only; the service keeps tracking.
     */
    fun onStop() {
        handler.removeCallbacks(updates)
    }

    fun onServiceConnected(service: TrackingService?) {
        this.service = service
        if (service == null) {
            // A null binding leaves nothing to drive, so the screen closes.
            view.close()
            return
        }
        view.showTransactionType(transactionType)
        when (service.state) {
            TrackingState.INTERRUPTED -> {
                // An interrupted session is resumed, and the loop restarts.
                view.showResumeState()
                service.resume(service)
                onTrackingStarted()
            }
            TrackingState.TRACKING -> onTrackingStarted()
            // A FINISHED session that this presenter did not stop is left over from earlier; it is
            // reset and a new one starts. One this presenter stopped is kept so its result can
            // still be sent.
            TrackingState.FINISHED -> if (!isFinished) {
                service.reset()
                startWhenAllowed()
            }
            TrackingState.IDLE -> startWhenAllowed()
        }
    }

    fun onServiceDisconnected() {
        handler.removeCallbacks(updates)
        service = null
    }

    fun onTrackingAllowed() {
        trackingAllowed = true
        startWhenAllowed()
    }

    /** Starts after the countdown once both the service is bound and tracking is allowed. */
    private fun startWhenAllowed() {
        val service = service ?: return
        // The start happens only once all three conditions hold; whichever call comes last gets
        // past this check.
        if (!trackingAllowed || countdownRunning || service.state != TrackingState.IDLE) return
        countdownRunning = true
        view.setPauseEnabled(false)
        view.showStarted()
        view.runWhenIdle(COUNTDOWN_SECONDS) {
            countdownRunning = false
            // The service is read again after the countdown, because it may have been unbound or
            // started meanwhile.
            val bound = this.service
            if (bound != null && bound.state == TrackingState.IDLE) {
                bound.start(bound)
                onTrackingStarted()
            }
        }
    }

    private fun onTrackingStarted() {
        // Home and the session read these to bind the running session and to reopen its screen.
        prefs.isManualTracking = true
        // The type is stored by its code, so the screen can be reopened with the same activity.
        prefs.manualTrackingActivity = transactionType.code
        view.showLoading()
        view.setPauseEnabled(true)
        // Removing before posting keeps a single loop running even when this runs twice.
        handler.removeCallbacks(updates)
        handler.post(updates)
    }

    /** Shows the map over the figures, or the figures again. */
    fun togglePaused() {
        mapShown = !mapShown
        if (mapShown) {
            view.hideStartButton()
            view.hideStopButton()
        } else {
            view.showStopButton()
            view.showStartButton()
        }
    }

    fun onStopClicked() {
        val finished = result
        // A second press after a successful send shows the totals instead of stopping again.
        if (isFinished && finished != null) {
            view.showActivityTotal(transactionType, finished.recoinsEarned)
            return
        }
        val service = service ?: return
        // Only a tracking session can be stopped; other states ignore the press.
        if (service.state != TrackingState.TRACKING) return
        handler.removeCallbacks(updates)
        service.stop()
        prefs.isManualTracking = false
        isFinished = true
        val locations = service.getLocationHistory()
        val metrics = metrics(locations, service.trackingStartTime)
        view.showLocations(locations)
        val activityInfo = info[transactionType]
        when {
            // For example, 0.3 km travelled against a minimum of 0.5 km resets the session and
            // shows the minimum; the dialog then finishes the screen.
            activityInfo != null && metrics.distance.kilometers < activityInfo.minimumDistance.kilometers -> {
                service.reset()
                view.showDistance(activityInfo.minimumDistance, true)
            }
            // An average speed outside the type's range lists the types whose range does fit, and
            // that list may be empty. A type chosen from it comes back through setTransactionType,
            // which sends the journey.
            activityInfo != null && !fits(activityInfo, metrics) -> {
                val possibilities = info.values.filter { fits(it, metrics) }.map { it.activityId }
                view.showPossibilitiesList(transactionType, possibilities)
            }
            else -> submit()
        }
    }

    private fun fits(activityInfo: ActivityInfo, metrics: ActivityMetrics): Boolean {
        // Both bounds are inclusive: with a range of 5 to 25 km/h, exactly 25 fits.
        val speed = metrics.averageSpeed.kmPerHour
        return speed >= activityInfo.speedLowerThreshold && speed <= activityInfo.speedUpperThreshold
    }

    /** Another type chosen for the journey; a stopped journey is then sent with it. */
    fun setTransactionType(type: TransactionType) {
        transactionType = type
        view.showTransactionType(type)
        // Sends only a stopped journey that has not been accepted yet.
        if (isFinished && result == null) submit()
    }

    /** Discards the journey and leaves the screen. */
    fun terminate() {
        // Only a finished session is reset; a running one is left as it is.
        service?.let { if (it.state == TrackingState.FINISHED) it.reset() }
        view.close()
    }

    private fun submit() {
        val service = service ?: return
        val locations = service.getLocationHistory()
        // A journey without a single fix cannot give start and end points, so it is treated as too
        // short. The minimum shown falls back to 0 when no rules are loaded.
        if (locations.isEmpty()) {
            service.reset()
            view.showDistance(info[transactionType]?.minimumDistance ?: Distance(0.0), true)
            return
        }
        val metrics = metrics(locations, service.trackingStartTime)
        // The journey's duration goes in seconds, and its end points are the first and last fixes.
        val journey = Journey(
            null,
            transactionType,
            metrics.distance,
            service.trackingStartTime,
            metrics.endTimeMillis,
            metrics.durationMillis / 1000,
            locations.first(),
            locations.last(),
            metrics.averageSpeed
        )
        // On failure, BaseCallback shows the error and result stays null, so a later type change
        // can send the journey again.
        TrackingApi(AuthTokenCache).sendJourneys(
            listOf(journey),
            object : BaseCallback<ArrayList<CreateMobilityActivityResponse>>() {
                override fun onSuccess(result: ArrayList<CreateMobilityActivityResponse>) {
                    this@ManualTrackingPresenter.result = metrics
                    // Resets only if the service is still FINISHED, so a session started meanwhile
                    // is not cleared.
                    if (service.state == TrackingState.FINISHED) service.reset()
                    view.showJourneyResult(statsOf(metrics))
                    // From here on the stop button closes the screen, via the totals shown by
                    // onStopClicked.
                    view.setStopLabel(R.string.prompt_close)
                }
            }
        )
    }

    private fun loadActivityInfo() {
        ReadActivityInfo(
            object : ReadActivityInfo.ActivityInfoCallback {
                override fun onSuccess(entity: Collection<ActivityInfo>) {
                    // If two entries share an activityId, associateBy keeps the last one.
                    info = entity.associateBy { it.activityId }
                }

                override fun onError(throwable: Throwable) {
                    ChangersLogger.logThrowable(throwable)
                }

                override fun onErrorWithCached(throwable: Throwable, cachedVersion: Collection<ActivityInfo>) {
                    // A failed load that still has stored rules uses them, so the checks can still
                    // run offline.
                    info = cachedVersion.associateBy { it.activityId }
                    ChangersLogger.logThrowable(throwable)
                }
            },
            CoroutineScope(Dispatchers.IO),
            CoroutineScope(Dispatchers.Main),
            ActivityInfoRepo(AuthTokenCache, App.couchbase, RetrofitProvider.sstRetrofit),
            SharedTimeStore,
            SequenceStoreImpl
        ).perform()
    }
}

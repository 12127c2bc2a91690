/*
 * Turns Play Services activity-recognition transitions into tracking decisions. start registers on
 * the event bus and requests enter transitions for five activities. Results arrive as
 * ActivityResultEvent on the main thread. Each one is deduplicated against the last timestamp kept
 * in the battery monitor, saved asynchronously and passed to updateTransition. A transition that
 * triggers tracking resets the state machine and starts a timer; when the timer expires, the
 * pending transition goes to the sensor wake-up. Any other transition stops the timer and requests
 * shutdown.
 */
package de.solvaren.tracker.internal.tracking.activity

import android.app.PendingIntent
import com.google.android.gms.location.ActivityRecognitionClient
import com.google.android.gms.location.ActivityTransition
import com.google.android.gms.location.ActivityTransitionEvent
import com.google.android.gms.location.ActivityTransitionRequest
import com.google.android.gms.location.DetectedActivity
import dagger.Lazy
import de.solvaren.tracker.core.bus.EventBus
import de.solvaren.tracker.injection.system.LocationConfig
import de.solvaren.tracker.core.data.monitor.BatteryMonitor
import de.solvaren.tracker.core.data.events.EventStore
import de.solvaren.tracker.core.data.sensors.SensorConfig
import de.solvaren.tracker.common.event.ActivityResultEvent
import de.solvaren.tracker.context.ContextProvider
import de.solvaren.tracker.control.TrackingStateMachine
import de.solvaren.tracker.internal.core.events.batch.AndroidActivityTransition
import de.solvaren.tracker.persistence.factory.EventRepository
import de.solvaren.tracker.common.reason.TransitionMapper
import de.solvaren.tracker.timer.TimerListener
import de.solvaren.tracker.timer.TimerScheduler
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Singleton
class ActivityTransitionTracker @Inject constructor(
    @Named("ActivityTransition")
    private val pendingIntent: PendingIntent,
    private val lazyStateController: Lazy<TrackingStateMachine>,
    private val eventRepository: EventRepository,
    private val timeController: EventStore,
    private val wakeUpModule: SensorConfig,
    private val client: ActivityRecognitionClient,
    private val asyncTimer: TimerScheduler,
    private val eventBus: EventBus,
    private val session: BatteryMonitor,
    contextProvider: ContextProvider
) : TimerListener {

    /**
     * SupervisorJob keeps one failed save from cancelling the scope, so later saves still launch.
     */
    private val scope = CoroutineScope(SupervisorJob() + contextProvider.jobContext)
    private val transitionRequest: ActivityTransitionRequest = buildTransitionRequest()

    /**
     * This is the transition waiting for the timer. It is set by a tracking transition and cleared
     * when the timer fires, when a non-tracking transition arrives or when stop runs.
     */
    private var currentTransition: AndroidActivityTransition? = null

    private var active = false
    val isActive: Boolean
        get() = active

    private fun buildTransition(activity: Int): ActivityTransition {
        return ActivityTransition.Builder()
            .setActivityType(activity)
            .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
            .build()
    }

    private fun buildTransitionRequest(): ActivityTransitionRequest {
        val transitions = arrayListOf(
            buildTransition(DetectedActivity.WALKING),
            buildTransition(DetectedActivity.RUNNING),
            buildTransition(DetectedActivity.ON_BICYCLE),
            buildTransition(DetectedActivity.IN_VEHICLE),
            buildTransition(DetectedActivity.STILL)
        )

        return ActivityTransitionRequest(transitions)
    }

    private fun ActivityTransitionEvent.toAndroidTransition(): AndroidActivityTransition {
        val activity = TransitionMapper.toActivity(activityType)
        val transition = TransitionMapper.toTransition(transitionType)

        // Integer division turns nanoseconds into milliseconds before the time is mapped to
        // wall-clock time; for example, 5_000_000_123 ns gives 5000 ms.
        val elapsedRealTimeMs = elapsedRealTimeNanos / 1_000_000

        return AndroidActivityTransition(
            timestamp = timeController.fromElapsedRealtime(elapsedRealTimeMs),
            activity = activity,
            transition = transition
        )
    }

    private fun handleTransitionEvent(
        event: ActivityTransitionEvent,
    ) {
        val transition = event.toAndroidTransition()

        // The timestamp is recorded before processing, so a repeat of it, in a later batch or
        // later in this one, is skipped.
        session.setLastTransitionNanos(event.elapsedRealTimeNanos)

        scope.launch {
            eventRepository.saveTransition(transition)
        }

        updateTransition(transition)
    }

    private fun updateTransition(newTransition: AndroidActivityTransition) {
        if (!newTransition.triggersTracking()) {
            stopTracking()
            this.currentTransition = null
            return
        }

        val currentTransition = this.currentTransition

        // Reaching this line means the new transition triggers tracking. If a transition that also
        // triggers is already pending, it stays pending and its timer is not restarted, so two
        // tracking transitions in a row keep the first one.
        if (currentTransition != null && currentTransition.triggersTracking() == newTransition.triggersTracking()) {
            return
        }

        this.currentTransition = newTransition
        startTracking()
    }

    private fun requestUpdates() {
        client.requestActivityTransitionUpdates(transitionRequest, pendingIntent)
    }

    private fun startTracking() {
        // Dagger Lazy defers creating the state machine until the first transition needs it.
        lazyStateController.get().requestReset()
        // The timeout comes from the global location settings, and this tracker is the listener,
        // so onTimer receives the expiry.
        asyncTimer.start(LocationConfig.settings.activityTimeout(), this)
    }

    private fun stopTracking() {
        asyncTimer.stop()
        lazyStateController.get().requestShutdown()
    }

    private fun removeUpdates() {
        client.removeActivityTransitionUpdates(pendingIntent)
    }

    override fun onTimer() {
        // Returns early when a non-tracking transition or stop has already cleared the pending
        // transition.
        val currentTransition = currentTransition ?: return
        wakeUpModule.wakeUp(currentTransition)
        this.currentTransition = null
    }

    fun start() {
        // The guard keeps a second call from registering on the bus twice or repeating the updates
        // request.
        if (isActive) {
            return
        }

        active = true

        eventBus.register(this)
        requestUpdates()
    }

    /**
     * Reverses start and also ends any tracking in progress: the timer stops and the state machine
     * is asked to shut down.
     */
    fun stop() {
        active = false
        removeUpdates()
        stopTracking()
        currentTransition = null
        eventBus.unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onActivityTransitionEvent(event: ActivityResultEvent) {
        val incomingEvents = event.transitionResult().transitionEvents

        for (transitionEvent in incomingEvents) {
            val lastTransitionNanos = session.lastTransitionNanos()

            // Only the most recent handled timestamp is compared, so a redelivered copy of the
            // last handled event is skipped.
            if (lastTransitionNanos == transitionEvent.elapsedRealTimeNanos) {
                continue
            }

            handleTransitionEvent(transitionEvent)
        }
    }
}

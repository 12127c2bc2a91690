/*
 * SolvaRen delegates each of its calls here. initialize must run first: it stores the app callback
 * and registers this object on the bus, so the three @Subscribe methods pass upload and tracking
 * events to that callback. It also starts the state machine. start stores the token before
 * registering for locations and requesting tracking. stop requests the stop first, then
 * unregisters locations and stops the battery checks.
 */
package de.solvaren.tracker.core

import de.solvaren.tracker.Event
import de.solvaren.tracker.SolvaRen
import de.solvaren.tracker.context.ContextProvider
import de.solvaren.tracker.control.TrackingStateMachine
import de.solvaren.tracker.core.bus.EventBus
import de.solvaren.tracker.core.data.monitor.BatteryMonitor
import de.solvaren.tracker.injection.system.AppComponent
import de.solvaren.tracker.injection.system.LocationReceiverController
import de.solvaren.tracker.injection.system.LocationServiceManager
import de.solvaren.tracker.injection.system.NotificationSink
import de.solvaren.tracker.internal.commons.identity.Identifier
import de.solvaren.tracker.internal.core.events.batch.ToggleTracking
import de.solvaren.tracker.internal.persistence.database.DatabaseProvider
import de.solvaren.tracker.internal.work.BatteryCheckerScheduler
import de.solvaren.tracker.internal.work.InitialTransmitterScheduler
import de.solvaren.tracker.modules.events.TransmissionEventMessage
import de.solvaren.tracker.sdk.core.statemachine.State
import de.solvaren.tracker.sdk.events.TrackingStartEvent
import de.solvaren.tracker.sdk.events.TrackingStopEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/** What SolvaRen does, over the graph: start and stop tracking, checks, clearing, app callbacks. */
class TaskExecutor(
    private val batteryCheckerScheduler: BatteryCheckerScheduler,
    private val initialTransmitterScheduler: InitialTransmitterScheduler,
    private val notificationSink: NotificationSink,
    private val locationServiceManager: LocationServiceManager,
    private val permissionChecker: AppComponent,
    private val locationReceiverController: LocationReceiverController,
    private val trackingStateMachine: TrackingStateMachine,
    private val databaseManager: DatabaseProvider,
    private val eventBus: EventBus,
    private val identifier: Identifier,
    private val session: BatteryMonitor,
    contextProvider: ContextProvider
) {
    /**
     * SupervisorJob keeps the failure of one child from cancelling the scope; in this class the
     * scope only supplies clearData's context.
     */
    private val scope = CoroutineScope(SupervisorJob() + contextProvider.jobContext)
    /**
     * Null until initialize runs, or when the app passes no callback; notify then drops events.
     */
    private var callback: SolvaRen.Callback? = null

    /** Once per process: restores the saved state and listens for events for the app. */
    fun initialize(callback: SolvaRen.Callback?) {
        this.callback = callback
        eventBus.register(this)
        trackingStateMachine.start()
        // After a process restart with a saved active state, location updates are registered again
        // without a new start().
        if (isTrackingActive()) locationReceiverController.register()
    }

    fun start(deviceToken: String) {
        // Persisted before tracking is requested.
        session.deviceToken = deviceToken
        notificationSink.notificationId()
        locationReceiverController.register()
        trackingStateMachine.requestTracking(ToggleTracking.Reason.FORCE)
        initialTransmitterScheduler.schedule()
    }

    fun stop() {
        trackingStateMachine.requestStop(ToggleTracking.Reason.FORCE)
        locationReceiverController.unregister()
        batteryCheckerScheduler.stop()
    }

    /**
     * Both null (nothing saved yet) and "Disabled" count as inactive. Any other saved name, for
     * example "Paused" or "Stopping", counts as active.
     */
    fun isTrackingActive(): Boolean =
        session.trackingState != null && session.trackingState != State.Disabled.name

    /**
     * Both the location and the activity recognition permission are needed; missing either one
     * gives false.
     */
    fun hasRequiredPermissions(): Boolean =
        permissionChecker.hasLocationPermission() && permissionChecker.hasActivityRecognitionPermission()

    fun hasRequiredLocationSettings(): Boolean = locationServiceManager.isLocationServiceEnabled()

    /** Deletes the queued events and forgets the token and batch identity. */
    fun clearData() {
        // Blocks the calling thread until the queued events are deleted.
        runBlocking(scope.coroutineContext) { databaseManager.clearEvents() }
        val state = session.trackingState
        session.clear()
        // Writes the state back after clear(). Without this, isTrackingActive would return false,
        // and the state machine, which starts from this saved name, would start Disabled.
        session.trackingState = state
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread, so the app callback runs there
     * whichever thread posted it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTransmission(message: TransmissionEventMessage) = notify(message.event)

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTrackingStart(event: TrackingStartEvent) = notify(event)

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTrackingStop(event: TrackingStopEvent) = notify(event)

    private fun notify(event: Event) {
        callback?.onEvent(event)
    }
}

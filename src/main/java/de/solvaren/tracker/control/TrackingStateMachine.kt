/*
 * Moves the tracker between states by firing triggers on a StateMachine built by SessionStore, and
 * applies each entered state to TrackingComponentController. start() must run first; until then
 * stateMachine is null and every request is dropped. A request stores its reason and then fires a
 * trigger. SessionStore calls back onTransition, which first handles the transition's Choice by
 * saving ToggleTracking or ToggleStandby events on a coroutine and posting start or stop events on
 * EventBus. It then switches components, sends a StateChangeEvent through messenger and logs the
 * change.
 */
package de.solvaren.tracker.control

import de.solvaren.tracker.Settings
import de.solvaren.tracker.internal.core.events.batch.ToggleStandby
import de.solvaren.tracker.internal.core.events.batch.ToggleTracking
import de.solvaren.tracker.internal.core.events.state.StateChangeEvent
import de.solvaren.tracker.core.bus.EventBus
import de.solvaren.tracker.context.ContextProvider
import de.solvaren.tracker.core.data.messaging.Messenger
import de.solvaren.tracker.core.data.monitor.BatteryMonitor
import de.solvaren.tracker.config.Choice
import de.solvaren.tracker.config.SessionStore
import de.solvaren.tracker.sdk.core.statemachine.State
import de.solvaren.tracker.sdk.core.statemachine.StateMachine
import de.solvaren.tracker.sdk.core.statemachine.Trigger
import de.solvaren.tracker.core.data.events.EventStore
import de.solvaren.tracker.factory.EventLogger
import de.solvaren.tracker.sdk.events.TrackingStartEvent
import de.solvaren.tracker.sdk.events.TrackingStopEvent
import de.solvaren.tracker.reason.toReason
import de.solvaren.tracker.persistence.factory.EventRepository
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

@Singleton
class TrackingStateMachine @Inject constructor(
    private val componentOrganizer: TrackingComponentController,
    private val stateMachineFactory: SessionStore,
    private val timeController: EventStore,
    private val eventRepository: EventRepository,
    private val settings: Settings,
    private val session: BatteryMonitor,
    private val messenger: Messenger,
    private val eventBus: EventBus,
    private val debugger: EventLogger,
    contextProvider: ContextProvider
) : SessionStore.TransitionListener {
    /**
     * Null until start(), and replaced if start() is called again.
     */
    private var stateMachine: StateMachine<State, Trigger, Choice>? = null
    /**
     * Set by the tracking requests and kept across transitions; while null, no ToggleTracking
     * event is saved and no start or stop event is posted.
     */
    private var trackingReason: ToggleTracking.Reason? = null
    private var standbyReason: ToggleStandby.Reason? = null
    /**
     * SupervisorJob keeps one failed save from cancelling the scope and the saves launched after
     * it.
     */
    private val scope = CoroutineScope(SupervisorJob() + contextProvider.jobContext)

    private fun exitStandby() {
        sendStandbyEvent(false)
    }

    /**
     * Example: entering Standby from Tracking calls enableStandby, sends StateChangeEvent(now,
     * Standby) and logs "from: Tracking to: Standby"; a state without a branch is still sent and
     * logged but leaves components as they are.
     */
    private fun onStateEntered(startState: State, targetState: State) {
        when (targetState) {
            State.Paused -> componentOrganizer.pauseTracking(settings)
            State.Standby -> componentOrganizer.enableStandby(settings)
            State.Tracking -> componentOrganizer.enableTracking(settings)
            State.Disabled -> componentOrganizer.disableTracking(settings)
            State.Stopping -> componentOrganizer.startForegroundService()
            else -> {
            }
        }

        persistStateChange(targetState)
        logStateChange(startState, targetState)
    }

    private fun logSettings() {
        debugger.log(
            EventLogger.LogTopic.SDK_SETTINGS,
            "isWifiOnlyDataTransfer: ${settings.isWifiOnlyDataTransfer}, " +
                    "isBatterySavingMode: ${settings.isBatterySavingMode}"
        )
    }

    private fun persistStateChange(targetState: State) {
        messenger.send(
            StateChangeEvent(
                timeController.now(),
                targetState
            )
        )
    }

    private fun logStateChange(startState: State, targetState: State) {
        debugger.log(
            EventLogger.LogTopic.STATE_CHANGE,
            "from: ${startState.name} to: ${targetState.name}"
        )
    }

    private fun onIdleEntered() {
    }

    private fun onFinishedEntered() {
    }

    private fun sendStandbyEvent(value: Boolean) {
        // With no standby reason stored yet, nothing is saved; otherwise the save runs on scope,
        // so this returns before the event is stored.
        val reason = standbyReason ?: return

        ToggleStandby(
            timeController.now(),
            value,
            reason
        ).also { event ->
            scope.launch { eventRepository.save(event) }
        }
    }

    private fun sendTrackingEvent(value: Boolean) {
        val reason = trackingReason ?: return

        ToggleTracking(
            timeController.now(),
            value,
            reason
        ).also { event ->
            scope.launch { eventRepository.save(event) }
        }
    }

    private fun stopTracking() {
        // The stop reason is recorded even when none was given, as UNKNOWN, although the event
        // save and bus post below are then skipped.
        session.recordStopReason(trackingReason ?: ToggleTracking.Reason.UNKNOWN)

        sendTrackingEvent(false)
        notifyTrackingChanged(false)
    }

    private fun startTracking() {
        sendTrackingEvent(true)
        notifyTrackingChanged(true)
    }

    private fun notifyTrackingChanged(isTracking: Boolean) {
        val reason = trackingReason?.toReason() ?: return

        if (isTracking) {
            eventBus.post(TrackingStartEvent(reason))
        } else {
            eventBus.post(TrackingStopEvent(reason))
        }
    }

    private fun enterStandby() {
        sendStandbyEvent(true)
    }

    /**
     * Unlike startTracking, this only saves the ToggleTracking event and posts nothing on the bus.
     */
    private fun onTrackingStarted() {
        sendTrackingEvent(true)
    }

    private fun onTrackingStopped() {
        sendTrackingEvent(false)
    }

    /**
     * Like the other requests, this does nothing before start(); shutdown and reset leave the
     * stored reasons unchanged.
     */
    fun requestShutdown() {
        stateMachine?.transition(Trigger.Shutdown)
    }

    fun requestTracking(reason: ToggleTracking.Reason) {
        // The reason is stored before the trigger so that onTransition finds it, and it is kept
        // even if the trigger leads to no transition.
        trackingReason = reason
        stateMachine?.transition(Trigger.Tracking)
    }

    fun requestStandby(reason: ToggleStandby.Reason) {
        standbyReason = reason
        stateMachine?.transition(Trigger.Standby)
    }

    fun requestWake(reason: ToggleStandby.Reason) {
        standbyReason = reason
        stateMachine?.transition(Trigger.Wake)
    }

    fun requestPause(reason: ToggleTracking.Reason) {
        trackingReason = reason
        stateMachine?.transition(Trigger.Pause)
    }

    fun requestResume(reason: ToggleTracking.Reason) {
        trackingReason = reason
        stateMachine?.transition(Trigger.Resume)
    }

    fun requestStop(reason: ToggleTracking.Reason) {
        trackingReason = reason
        stateMachine?.transition(Trigger.Stop)
    }

    fun requestReset() {
        stateMachine?.transition(Trigger.Reset)
    }

    fun start() {
        // SessionStore builds the machine from session with this object as its transition
        // listener; if it starts in Disabled, the call below runs disableTracking and logs "from:
        // Disabled to: Disabled".
        val machine = stateMachineFactory.create(session, this)
        stateMachine = machine
        logSettings()
        // Apply the initial state to the components as if it had just been entered.
        onStateEntered(machine.state, machine.state)
    }

    override fun onTransition(transition: StateMachine.TransitionResult.Transition<out State, out Trigger, out Choice>) {
        val startState = transition.fromState
        val targetState = transition.toState

        // The Choice is handled before the state is entered, so event saves are launched and bus
        // events posted before components are switched and the StateChangeEvent is sent.
        dispatchTransition(transition.choice)

        onStateEntered(startState, targetState)
    }

    private fun dispatchTransition(choice: Choice?) {
        // ChoiceFourth and ChoiceThird both save a ToggleTracking event and post on the bus,
        // ChoiceSecond and ChoiceFirst only save, and ChoiceSixth and ChoiceFifth save a
        // ToggleStandby event with true and false; a null choice does nothing.
        when (choice) {
            Choice.ChoiceSecond -> onTrackingStarted()
            Choice.ChoiceFirst -> onTrackingStopped()
            Choice.ChoiceFourth -> startTracking()
            Choice.ChoiceThird -> stopTracking()
            Choice.ChoiceFifth -> exitStandby()
            Choice.ChoiceSixth -> enterStandby()
            Choice.ChoiceSeventh -> onIdleEntered()
            Choice.ChoiceEighth -> onFinishedEntered()
            else -> {
            }
        }
    }
}

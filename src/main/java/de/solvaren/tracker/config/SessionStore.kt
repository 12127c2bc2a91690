package de.solvaren.tracker.config

import de.solvaren.tracker.config.Choice.ChoiceFifth
import de.solvaren.tracker.config.Choice.ChoiceFirst
import de.solvaren.tracker.config.Choice.ChoiceFourth
import de.solvaren.tracker.config.Choice.ChoiceSecond
import de.solvaren.tracker.config.Choice.ChoiceSeventh
import de.solvaren.tracker.config.Choice.ChoiceSixth
import de.solvaren.tracker.config.Choice.ChoiceThird
import de.solvaren.tracker.core.data.monitor.BatteryMonitor
import de.solvaren.tracker.sdk.core.statemachine.State
import de.solvaren.tracker.sdk.core.statemachine.StateMachine
import de.solvaren.tracker.sdk.core.statemachine.Trigger

/**
 * Builds the tracking state machine. It starts in the state the session last saved (Disabled at
 * first) and saves every state it enters.
 *
 * Tracking waits for movement (activity transitions, geofences); Standby records it (location,
 * acceleration, foreground service); Stopping keeps recording after the user stood still until the
 * sleep module wakes the machine back to Tracking or movement resets it to Standby.
 */
class SessionStore {

    fun create(session: BatteryMonitor, listener: TransitionListener): StateMachine<State, Trigger, Choice> {
        val initial = session.trackingState?.let { saved -> State.values().firstOrNull { it.name == saved } }
            ?: State.Disabled
        return StateMachine(initial, TABLE) { transition ->
            session.trackingState = transition.toState.name
            listener.onTransition(transition)
        }
    }

    interface TransitionListener {
        fun onTransition(transition: StateMachine.TransitionResult.Transition<out State, out Trigger, out Choice>)
    }

    private companion object {
        val TABLE: Map<State, Map<Trigger, Pair<State, Choice?>>> = mapOf(
            State.Disabled to mapOf(
                Trigger.Tracking to (State.Tracking to ChoiceFourth)
            ),
            State.Tracking to mapOf(
                Trigger.Standby to (State.Standby to ChoiceSixth),
                Trigger.Pause to (State.Paused to ChoiceFirst),
                Trigger.Stop to (State.Disabled to ChoiceThird)
            ),
            State.Standby to mapOf(
                Trigger.Wake to (State.Tracking to ChoiceFifth),
                Trigger.Shutdown to (State.Stopping to ChoiceSeventh),
                Trigger.Pause to (State.Paused to ChoiceFirst),
                Trigger.Stop to (State.Disabled to ChoiceThird)
            ),
            State.Stopping to mapOf(
                Trigger.Reset to (State.Standby to null),
                Trigger.Wake to (State.Tracking to ChoiceFifth),
                Trigger.Pause to (State.Paused to ChoiceFirst),
                Trigger.Stop to (State.Disabled to ChoiceThird)
            ),
            State.Paused to mapOf(
                Trigger.Resume to (State.Tracking to ChoiceSecond),
                Trigger.Stop to (State.Disabled to ChoiceThird)
            )
        )
    }
}

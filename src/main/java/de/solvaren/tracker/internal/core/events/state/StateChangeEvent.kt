package de.solvaren.tracker.internal.core.events.state

import de.solvaren.tracker.sdk.core.statemachine.State

/** Sent through the Messenger whenever the state machine enters a state. */
data class StateChangeEvent(val timestamp: Long, val state: State)

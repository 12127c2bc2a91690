package de.solvaren.tracker.sdk.core.statemachine

/**
 * A table-driven state machine: for each state, the triggers it accepts, the state each leads to
 * and the choice (side effect) taken on the way. A trigger the current state does not list is
 * Invalid and changes nothing.
 */
class StateMachine<S : Any, T : Any, C : Any>(
    initialState: S,
    private val table: Map<S, Map<T, Pair<S, C?>>>,
    private val onTransition: (TransitionResult.Transition<S, T, C>) -> Unit
) {
    var state: S = initialState
        private set

    @Synchronized
    fun transition(trigger: T): TransitionResult<S, T, C> {
        val (toState, choice) = table[state]?.get(trigger)
            ?: return TransitionResult.Invalid(state, trigger)
        val result = TransitionResult.Transition(state, trigger, toState, choice)
        state = toState
        onTransition(result)
        return result
    }

    sealed class TransitionResult<out S, out T, out C> {
        data class Transition<out S, out T, out C>(
            val fromState: S,
            val trigger: T,
            val toState: S,
            val choice: C?
        ) : TransitionResult<S, T, C>()

        data class Invalid<out S, out T>(val fromState: S, val trigger: T) : TransitionResult<S, T, Nothing>()
    }
}

/*
 * An activity transition that the system reported, stored as "activity_transition".
 */
package de.solvaren.tracker.internal.core.events.batch

import de.solvaren.tracker.internal.core.events.BatchEvent
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("activity_transition")
data class AndroidActivityTransition(
    override val timestamp: Long,
    val activity: Activity,
    val transition: Transition
) : BatchEvent {

    /** Entering a moving activity starts tracking; anything else ends it. */
    fun triggersTracking(): Boolean = transition == Transition.ENTER && activity != Activity.STILL && activity != Activity.UNKNOWN

    /**
     * ENTER with WALKING, RUNNING, ON_BICYCLE or IN_VEHICLE triggers tracking; ENTER STILL, ENTER
     * UNKNOWN and every EXIT do not.
     */
    enum class Activity { WALKING, RUNNING, ON_BICYCLE, IN_VEHICLE, STILL, UNKNOWN }

    /**
     * Serialized by constant name, so renaming one changes the JSON.
     */
    enum class Transition { ENTER, EXIT }
}

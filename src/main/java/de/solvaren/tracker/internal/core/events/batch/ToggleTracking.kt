/*
 * A tracking on/off switch and its reason, stored as "toggle_tracking".
 */
package de.solvaren.tracker.internal.core.events.batch

import de.solvaren.tracker.internal.core.events.BatchEvent
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("toggle_tracking")
data class ToggleTracking(
    override val timestamp: Long,
    val enabled: Boolean,
    val reason: Reason
) : BatchEvent {
    /**
     * LocationServiceReceiver hands LOCATION_SERVICE to the state machine; names are serialized as
     * they stand.
     */
    enum class Reason { FORCE, LOCATION_SERVICE, PERMISSION, UNKNOWN }
}

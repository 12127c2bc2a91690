/*
 * A standby request that can both be stored in a batch and handed between modules as a BaseEvent.
 */
package de.solvaren.tracker.internal.core.events.batch

import de.solvaren.tracker.internal.core.events.BaseEvent
import de.solvaren.tracker.internal.core.events.BatchEvent
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** enabled = true asks for standby, false asks to wake (TrackingComponentController.handleEvent). */
@Serializable
@SerialName("toggle_standby")
data class ToggleStandby(
    override val timestamp: Long,
    val enabled: Boolean,
    val reason: Reason
) : BatchEvent, BaseEvent {
    /**
     * These three overrides are getters without backing fields, so kotlinx.serialization leaves
     * them out; e.g. enabled=true with NO_MOVEMENT gives data {enabled=true,
     * reason="NO_MOVEMENT"}.
     */
    override val trackedAtMs: Long get() = timestamp
    override val data: Map<String, Any> get() = mapOf("enabled" to enabled, "reason" to reason.name)
    override val type: BaseEvent.Type get() = BaseEvent.Type.Standby

    enum class Reason { ACTIVITY_TRANSITION, GEOFENCE_EXIT, NO_MOVEMENT }
}

/*
 * A battery reading (charge level, charging flag, charger type and temperature), stored as
 * "battery".
 */
package de.solvaren.tracker.internal.core.events.batch

import de.solvaren.tracker.internal.core.events.BatchEvent
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("battery")
data class Battery(
    override val timestamp: Long,
    val level: Float,
    val charging: Boolean,
    val chargeType: ChargeType,
    val temperature: Int
) : BatchEvent {
    /**
     * Written to JSON by constant name.
     */
    enum class ChargeType { AC, USB, WIRELESS, NONE }
}

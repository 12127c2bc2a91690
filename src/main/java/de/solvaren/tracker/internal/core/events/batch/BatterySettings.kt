/*
 * The two background-restriction readings taken at one moment, stored as "battery_settings" with
 * their property names as keys.
 */
package de.solvaren.tracker.internal.core.events.batch

import de.solvaren.tracker.internal.core.events.BatchEvent
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("battery_settings")
data class BatterySettings(
    override val timestamp: Long,
    val batteryOptimizationDisabled: Boolean,
    val backgroundUsageUnrestricted: Boolean
) : BatchEvent

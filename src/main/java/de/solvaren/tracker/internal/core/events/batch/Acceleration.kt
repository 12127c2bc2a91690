/*
 * One acceleration sample on three axes, stored under the JSON type "acceleration".
 */
package de.solvaren.tracker.internal.core.events.batch

import de.solvaren.tracker.internal.core.events.BatchEvent
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("acceleration")
data class Acceleration(
    override val timestamp: Long,
    val x: Float,
    val y: Float,
    val z: Float
) : BatchEvent

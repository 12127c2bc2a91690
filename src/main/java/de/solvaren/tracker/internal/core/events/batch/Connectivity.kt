/*
 * A network-type reading stored as "connectivity"; the property network goes out under the JSON
 * key "networkType", and networkType() returns its value.
 */
package de.solvaren.tracker.internal.core.events.batch

import de.solvaren.tracker.internal.core.events.BatchEvent
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("connectivity")
data class Connectivity(
    override val timestamp: Long,
    @SerialName("networkType") val network: String
) : BatchEvent {
    fun networkType(): String = network
}

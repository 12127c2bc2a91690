/*
 * A location fix stored as "waypoint", with lat and lng written under "latitude" and "longitude".
 */
package de.solvaren.tracker.internal.core.events.batch

import de.solvaren.tracker.core.modules.state.TrackingState
import de.solvaren.tracker.internal.core.events.BatchEvent
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("waypoint")
data class Waypoint(
    override val timestamp: Long,
    @SerialName("latitude") val lat: Double,
    @SerialName("longitude") val lng: Double,
    val accuracy: Float,
    val speed: Float?,
    val altitude: Double?,
    val bearing: Float?,
    val provider: String?
) : BatchEvent, TrackingState {
    /**
     * These overrides let a Waypoint serve wherever a TrackingState's coordinates are read,
     * returning the same lat and lng.
     */
    override fun latitude(): Double = lat
    override fun longitude(): Double = lng
}

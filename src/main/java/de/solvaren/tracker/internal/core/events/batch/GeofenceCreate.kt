/*
 * Records where GeofenceManager placed its exit fence: the centre of the circle and its radius in
 * metres.
 */
package de.solvaren.tracker.internal.core.events.batch

import de.solvaren.tracker.internal.core.events.BatchEvent
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("geofence_create")
data class GeofenceCreate(
    override val timestamp: Long,
    val latitude: Double,
    val longitude: Double,
    val radius: Float
) : BatchEvent

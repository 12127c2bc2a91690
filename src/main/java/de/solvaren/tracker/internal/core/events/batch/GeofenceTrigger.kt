/*
 * A geofence transition from GeofenceScanner; exit is true only for exit transitions, and the
 * coordinates are null without a triggering location.
 */
package de.solvaren.tracker.internal.core.events.batch

import de.solvaren.tracker.internal.core.events.BatchEvent
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("geofence_trigger")
data class GeofenceTrigger(
    override val timestamp: Long,
    val exit: Boolean,
    val latitude: Double?,
    val longitude: Double?
) : BatchEvent

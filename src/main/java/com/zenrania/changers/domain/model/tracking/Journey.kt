/*
 * Immutable record of one tracked trip: its activity type, distance, start and end times,
 * duration, endpoints and average speed. The nullable id satisfies Identifiable.
 */
package com.zenrania.changers.domain.model.tracking

import com.zenrania.changers.common.Identifiable
import com.zenrania.changers.domain.model.shared.Distance
import com.zenrania.changers.domain.model.shared.Location
import com.zenrania.changers.domain.model.shared.Speed

data class Journey(
    override val id: Long?,
    val activity: TransactionType,
    val distance: Distance,
    val startTime: TimestampMillis,
    val endTime: TimestampMillis,
    val duration: DurationSeconds,
    val startLocation: Location,
    val stopLocation: Location,
    val avgSpeed: Speed
): Identifiable {
}

/*
 * Picks location-tracking thresholds by transaction type: walking and cycling get tighter accuracy
 * and distance limits than every other type, while both update intervals are the same for all
 * types.
 */
package com.zenrania.commonclient.tracking

import com.zenrania.changers.domain.model.tracking.TransactionType

data class TrackingParameters(
    val maxAccuracy: Int,
    val minDistance: Int,
    val updateInterval: Long,
    val minUpdateInterval: Long
) {

    companion object {

        fun forActivity(activityType: TransactionType): TrackingParameters {
            return when(activityType) {
                // Example: ACTIVITY_CYCLING gives accuracy 40 and distance 7, whereas any other
                // type falls through to 100 and 30.
                TransactionType.ACTIVITY_WALKING,
                TransactionType.ACTIVITY_CYCLING -> TrackingParameters(
                    maxAccuracy = 40,
                    minDistance = 7,
                    updateInterval = 5_000L,
                    minUpdateInterval = 1_000L
                )
                else -> TrackingParameters(
                    maxAccuracy = 100,
                    minDistance = 30,
                    updateInterval = 5_000L,
                    minUpdateInterval = 1_000L
                )
            }
        }

    }

}

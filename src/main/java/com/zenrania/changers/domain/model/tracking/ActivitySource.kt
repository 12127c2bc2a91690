/*
 * Reduces an activity type and an optional source to their numeric codes.
 */
package com.zenrania.changers.domain.model.tracking

class ActivitySource(
    activity: TransactionType,
     source: TrackingSource? = null
) {
    private val activityId: Int = activity.code
    private val sourceId: Int? = source?.code
}

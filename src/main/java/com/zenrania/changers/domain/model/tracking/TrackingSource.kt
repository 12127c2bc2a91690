/*
 * Enumerates tracking sources with stable integer codes and classifies them as manual or wearable.
 */
package com.zenrania.changers.domain.model.tracking

enum class TrackingSource(val code: Int) {
    MANUAL(1),
    MOVES(2),
    FITBIT(3),
    STEP_COUNTER(4),
    WEB(5),
    MISFIT(6),
    JAWBONE(7),
    GARMIN(8),
    GOOGLE_FIT(9),
    APPLE_HEALTH(10),
    MOTION_TAG(11),
    RUNTASTIC(12);

    fun isNotManual(): Boolean {
        return this != MANUAL
    }

    fun isWearable(): Boolean {
        // Only these three sources count as wearable.
        return this in arrayOf(FITBIT, MISFIT, GARMIN)
    }

    companion object {
        private val map = values().associate{ type: TrackingSource -> type.code to type}

        /**
         * Null or unknown codes fall back to MANUAL, so fromCode(99) gives MANUAL.
         */
        fun fromCode(integer: Int?) = integer?.let { map[it] } ?: MANUAL
    }
}

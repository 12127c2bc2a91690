package de.solvaren.tracker.core.common.downsampling

/** Lets at most one event through per interval. */
class EventDownsampling {
    private var lastAcceptedMs = Long.MIN_VALUE

    fun accept(timestampMs: Long, intervalMs: Long): Boolean {
        if (lastAcceptedMs != Long.MIN_VALUE && timestampMs - lastAcceptedMs < intervalMs) return false
        lastAcceptedMs = timestampMs
        return true
    }
}

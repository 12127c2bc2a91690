package com.zenrania.changers.tracking.service

/**
 * The states of a manual tracking run. TrackingService stores the state by ordinal, so the order
 * stays fixed.
 */
enum class TrackingState {
    IDLE,
    TRACKING,
    INTERRUPTED,
    FINISHED
}

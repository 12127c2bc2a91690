package de.solvaren.tracker.core.data.events

import de.solvaren.tracker.core.config.timer.AndroidClock

/**
 * The tracker's time: wall-clock now, and times since boot (sensor, location and transition
 * stamps) turned into wall-clock times through the offset taken at the last refresh().
 */
class EventStore(private val clock: AndroidClock) {
    private var bootTimeMs = clock.currentTimeMillis() - clock.elapsedRealtime()

    fun now(): Long = clock.currentTimeMillis()

    fun currentTimeMillis(): Long = clock.currentTimeMillis()

    fun refresh() {
        bootTimeMs = clock.currentTimeMillis() - clock.elapsedRealtime()
    }

    fun fromElapsedRealtime(elapsedRealtimeMs: Long): Long = bootTimeMs + elapsedRealtimeMs

    fun estimateTimestamp(elapsedRealtimeMs: Long): Long = fromElapsedRealtime(elapsedRealtimeMs)
}

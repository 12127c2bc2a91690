package de.solvaren.tracker.core.data.sensors

import de.solvaren.tracker.core.data.events.EventStore
import de.solvaren.tracker.internal.core.events.BatchEvent
import de.solvaren.tracker.internal.core.events.batch.GeofenceTrigger
import de.solvaren.tracker.internal.core.events.batch.ToggleStandby
import de.solvaren.tracker.sdk.core.TrackerComponent

/**
 * The wake-up module: while started, a movement signal (an activity transition whose timer ran
 * out, a geofence exit) asks its listeners for standby. Signals closer than `spacing` ms to the
 * last one are dropped; at most `maxFillLevel` signals are kept.
 */
class SensorConfig(
    private val eventStore: EventStore,
    private val maxFillLevel: Int,
    private val spacing: Long
) {
    private val listeners = LinkedHashSet<TrackerComponent>()
    private val signals = ArrayDeque<Long>()
    private var started = false

    fun addListener(listener: TrackerComponent) {
        listeners.add(listener)
    }

    fun removeListener(listener: TrackerComponent) {
        listeners.remove(listener)
    }

    fun start() {
        started = true
    }

    fun stop() {
        started = false
        signals.clear()
    }

    fun wakeUp(event: BatchEvent) {
        if (!started) return
        val last = signals.lastOrNull()
        if (last != null && event.timestamp - last < spacing) return
        signals.addLast(event.timestamp)
        while (signals.size > maxFillLevel) signals.removeFirst()
        val reason = if (event is GeofenceTrigger) ToggleStandby.Reason.GEOFENCE_EXIT else ToggleStandby.Reason.ACTIVITY_TRANSITION
        val toggle = ToggleStandby(eventStore.now(), true, reason)
        listeners.toList().forEach { it.handleEvent(toggle) }
    }
}

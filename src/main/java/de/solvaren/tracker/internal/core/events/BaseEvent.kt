package de.solvaren.tracker.internal.core.events

/** An event handed between the tracker's modules. */
interface BaseEvent {
    val trackedAtMs: Long
    val data: Map<String, Any>
    val type: Type

    enum class Type {
        Acceleration,
        Standby,
        Transmission
    }
}

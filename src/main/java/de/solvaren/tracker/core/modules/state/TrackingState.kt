package de.solvaren.tracker.core.modules.state

/** A position the tracker was last at. */
interface TrackingState {
    fun latitude(): Double
    fun longitude(): Double
}

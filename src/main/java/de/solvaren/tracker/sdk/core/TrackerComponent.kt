package de.solvaren.tracker.sdk.core

import de.solvaren.tracker.internal.core.events.BaseEvent

/** Receives the events the wake-up and sleep modules emit. */
interface TrackerComponent {
    fun handleEvent(event: BaseEvent)
}

package de.solvaren.tracker.internal.core.events

/** An event stored and uploaded in a batch; serialized with its "type" (DefaultBatchEventSerializer). */
interface BatchEvent {
    val timestamp: Long
}

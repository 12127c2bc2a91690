package de.solvaren.tracker.core.data.messaging

import de.solvaren.tracker.core.common.receiver.EventQueue

/** Hands the tracker's internal notices (state changes, upload results) to its queue. */
class Messenger(private val queue: EventQueue) {
    fun send(message: Any) {
        queue.offer(message)
    }
}

package de.solvaren.tracker.core.common.receiver

/** The most recent messages (at most [capacity]), oldest first. */
class EventQueue(private val capacity: Int = 100) {
    private val messages = ArrayDeque<Any>()

    @Synchronized
    fun offer(message: Any) {
        messages.addLast(message)
        while (messages.size > capacity) messages.removeFirst()
    }
}

package de.solvaren.tracker.internal.core.events.messages

/** Sent through the Messenger after each batch upload. */
data class TransmissionResultEvent(val timestamp: Long, val success: Boolean)

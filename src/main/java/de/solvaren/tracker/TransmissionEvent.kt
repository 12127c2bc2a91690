/*
 * Each batch upload ends in Success, which carries the tracked time range, or in Error, which
 * carries a code and a message.
 */
package de.solvaren.tracker

/** The outcome of one batch upload. */
sealed class TransmissionEvent : Event {
    data class Success(
        val eventTrackedAt: Long,
        val firstTrackedAt: Long,
        val lastTrackedAt: Long
    ) : TransmissionEvent()

    data class Error(
        val eventTrackedAt: Long,
        val errorCode: Int,
        val errorMessage: String
    ) : TransmissionEvent()
}

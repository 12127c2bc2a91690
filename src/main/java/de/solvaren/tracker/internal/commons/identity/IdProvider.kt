package de.solvaren.tracker.internal.commons.identity

/** Names the app and device in requests. */
interface IdProvider {
    fun userAgent(): String
}

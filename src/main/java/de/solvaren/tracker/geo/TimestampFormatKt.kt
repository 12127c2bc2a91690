/*
 * Formats epoch milliseconds as a date-time string in the given zone, without offset or
 * milliseconds.
 */
@file:JvmName("TimestampFormatKt")

package de.solvaren.tracker.geo

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

fun formatTimestamp(timestamp: Long, timezone: TimeZone = TimeZone.getDefault()): String {
    // A new formatter per call, so no instance is shared between threads.
    val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
    sdf.timeZone = timezone
    return try {
        sdf.format(timestamp.toLong())
    } catch (e: IllegalArgumentException) {
        ""
    }
}

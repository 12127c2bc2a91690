/*
 * Describes one day's step record and derives its id from the calendar date, so all records with
 * the same date share one id. formatTimestamp renders that date as UTC midnight for toString.
 */
package com.zenrania.changers.data.steps

import com.zenrania.changers.common.Identifiable
import org.joda.time.DateTimeZone
import org.joda.time.LocalDate
import org.joda.time.format.DateTimeFormat

data class StepsData(
    val date: LocalDate,
    val steps: Float,
    val sensorRead: Float,
    val dirty: Boolean,
    val lastReadMs: Long,
    val activeTimeMs: Long
) : Identifiable {
    /**
     * This is computed at construction, so copy with a new date also gets a new id. Because it is
     * declared in the body, it plays no part in data-class equals or hashCode.
     */
    override val id: Long = toDateKey(date)

    /**
     * The time part always reads 00:00:00 because the date is placed at the start of the day in
     * UTC.
     */
    fun formatTimestamp(): String =
        date.toDateTimeAtStartOfDay(DateTimeZone.UTC).toString(DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss"))

    override fun toString(): String {
        return """StepsData{
                  |   timestamp=${formatTimestamp()},
                  |   steps=$steps, 
                  |   sensorRead=$sensorRead, 
                  |   isDirty=$dirty
                  |   lastRead=$lastReadMs
                  |   activeTime=$activeTimeMs
                  |}""".trimMargin()
    }

    companion object {

        /** Numeric day key in the form yyyyMMdd. */
        fun toDateKey(date: LocalDate): Long =
            date.toString("yyyyMMdd").toLong()
    }
}

package com.zenrania.changers.data.web.shared

import org.joda.time.DateTimeZone
import java.util.TimeZone

object ServerConfig {

    /**
     * Any failure while resolving the zone falls back to UTC, so loading this object never throws.
     */
    @Suppress("TooGenericExceptionCaught")
    val serverTimezone: DateTimeZone = try {
        DateTimeZone.forTimeZone(TimeZone.getTimeZone("Europe/Berlin"))!!
    } catch (e: Throwable) {
        DateTimeZone.UTC
    }
}

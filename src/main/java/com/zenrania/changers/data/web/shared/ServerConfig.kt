package com.zenrania.changers.data.web.shared

import org.joda.time.DateTimeZone
import java.util.TimeZone

object ServerConfig {

    /**
     * The one setting that points every server the app talks to at another machine: the system
     * property `changers.server` (e.g. `http://127.0.0.1:8080`). Unset, the real hosts stand.
     * Set, `https://HOST/PATH` becomes `<changers.server>/HOST/PATH`.
     */
    @JvmStatic
    fun url(real: String): String {
        val server = System.getProperty("changers.server")?.trimEnd('/') ?: return real
        return server + "/" + real.substringAfter("://")
    }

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

package com.zenrania.changers.data.web.shared

import okhttp3.HttpUrl
import okhttp3.Interceptor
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
     * For a client built against `changers.server` (its endpoint `<server>/HOST/PATH`): sends each
     * request to the server the setting names at the time of the call, as clients are built once,
     * and keeps the HOST segment on paths the API names from the root (`@GET("/api/...")`), as
     * `https://HOST/api/...` becomes `<server>/HOST/api/...`.
     */
    @JvmStatic
    fun followSetting(endpoint: String): Interceptor = Interceptor { chain ->
        val request = chain.request()
        val server = System.getProperty("changers.server")?.let { HttpUrl.parse(it) }
        val base = HttpUrl.parse(endpoint)
        if (server == null || base == null || base.host() != server.host() || request.url().host() != base.host()) {
            return@Interceptor chain.proceed(request)
        }
        val host = base.pathSegments().first()
        val url = request.url().newBuilder().scheme(server.scheme()).host(server.host()).port(server.port())
        if (request.url().pathSegments().first() != host) {
            url.encodedPath("/" + host + request.url().encodedPath())
        }
        chain.proceed(request.newBuilder().url(url.build()).build())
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

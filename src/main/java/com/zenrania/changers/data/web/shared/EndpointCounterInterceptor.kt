/*
 * An OkHttp interceptor that tallies requests by encoded path in one process-wide map, then passes
 * the original request on unchanged.
 */
package com.zenrania.changers.data.web.shared

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Counts how many requests were sent per encoded URL path.
 */
object EndpointCounterInterceptor: Interceptor {

    private val counters = mutableMapOf<String, Int>()

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val finalRequest = request.newBuilder().build()

        val endpoint = finalRequest.url().encodedPath()
        // Locked so concurrent requests on different threads don't lose increments; a path seen
        // twice ends at 2.
        synchronized(counters) {
            val counter = counters[finalRequest.url().encodedPath()] ?: 0
            counters[endpoint] = counter + 1
        }

        return chain.proceed(request)
    }
}

package com.zenrania.changers.service.webapi

import com.zenrania.changers.app.App
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sends every request with the app's user agent (App.userAgent), replacing any the request had.
 */
object UserAgentProvider : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response =
        chain.proceed(
            chain.request().newBuilder()
                .header("User-Agent", App.userAgent)
                .build()
        )
}

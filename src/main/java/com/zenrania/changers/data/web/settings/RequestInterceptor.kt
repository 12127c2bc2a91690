package com.zenrania.changers.data.web.settings

import okhttp3.Credentials
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Fitbit's token endpoint authenticates the app with HTTP Basic (client id and secret), so every
 * request of FitbitApi's client carries that header.
 */
object RequestInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response =
        chain.proceed(
            chain.request().newBuilder()
                .header("Authorization", Credentials.basic("YOUR_FITBIT_CLIENT_ID", "YOUR_FITBIT_CLIENT_SECRET"))
                .build()
        )
}

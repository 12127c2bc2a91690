/*
 * Holds two Retrofit clients, one per service base URL resolved through ServerConfig, each built
 * lazily on first access and reused afterwards.
 */
package com.zenrania.changers.service.webapi

import com.zenrania.changers.app.App
import com.zenrania.changers.data.web.errorhandling.AuthorizationInterceptor
import com.zenrania.changers.data.web.shared.WebClientBuilder
import com.zenrania.commonclient.format.ValueFormatter
import retrofit2.Retrofit
import java.util.TimeZone
import com.zenrania.changers.data.web.shared.ServerConfig

object RetrofitProvider {

    val activityRetrofit by lazy { buildRetrofit(ServerConfig.url("https://activity.service.example/api/")) }
    val sstRetrofit by lazy { buildRetrofit(ServerConfig.url("https://sst.service.example/api/")) }

    /**
     * Both clients share this setup: device id and user agent from App, a fixed X-Host value, the
     * user agent and authorization interceptors, and debug interceptors switched off. The locale
     * and default time zone are read once at build time, so a built client keeps them.
     */
    private fun buildRetrofit(url: String): Retrofit {
        return WebClientBuilder(url)
            .setDeviceId(App.deviceId)
            .setAgent(App.userAgent)
            .setXHost("examplecorp")
            .addInterceptor(UserAgentProvider)
            .setIncludeDebugInterceptors(false)
            .addInterceptor(AuthorizationInterceptor(App.prefs))
            .setLocale(ValueFormatter.currentLocale(App.appContext))
            .setTimeZone(TimeZone.getDefault())
            .createRetrofit(App.appContext)
    }
}

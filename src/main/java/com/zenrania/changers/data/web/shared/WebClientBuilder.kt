/*
 * Assembles a Retrofit instance for one base URL. The setters record header values and extra
 * interceptors, then createRetrofit builds an OkHttp client whose first interceptor stamps
 * language, time zone, app, device and agent headers on each request. Debug and caller
 * interceptors follow, and ServerConfig.followSetting is added last, so it rewrites the URL only
 * after every other application interceptor has seen the request. The client gets a disk cache and
 * timeouts, and Retrofit gets the shared Gson configuration and main-thread callbacks.
 */
package com.zenrania.changers.data.web.shared

import android.content.Context
import androidx.core.content.ContextCompat
import okhttp3.Cache
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.File
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

class WebClientBuilder(private val endpoint: String) {

    private var xHost: String? = null
    /**
     * The default yields Accept-Language "de-de,de,en"; Locale.US would yield "en-us,en,en".
     */
    private var locale: Locale = Locale.GERMANY
    private var timeZone: TimeZone = TimeZone.getDefault()
    /**
     * Read once when the builder is created; if the property is unset and setAgent is never
     * called, no X-Agent header is sent.
     */
    private var agent: String? = System.getProperty("http.agent")
    private var deviceId: String? = null
    private val interceptors: MutableList<Interceptor> = mutableListOf()
    private var includeDebugInterceptors = false

    fun setIncludeDebugInterceptors(value: Boolean): WebClientBuilder {
        includeDebugInterceptors = value
        return this
    }

    fun setDeviceId(value: String?): WebClientBuilder {
        deviceId = value
        return this
    }

    fun addInterceptor(interceptor: Interceptor): WebClientBuilder {
        interceptors.add(interceptor)
        return this
    }

    fun setLocale(value: Locale): WebClientBuilder {
        locale = value
        return this
    }

    fun setTimeZone(value: TimeZone): WebClientBuilder {
        timeZone = value
        return this
    }

    fun setAgent(value: String): WebClientBuilder {
        agent = value
        return this
    }

    fun setXHost(value: String?): WebClientBuilder {
        xHost = value
        return this
    }

    fun createRetrofit(context: Context): Retrofit {
        val client = OkHttpClient.Builder()
            .addInterceptor(
                object : Interceptor {
                    // Reads the builder's fields on every request rather than at build time, so
                    // setter calls made after createRetrofit change the headers of clients already
                    // built.
                    override fun intercept(chain: Interceptor.Chain): Response {
                        val language = locale.language
                        val country = locale.country.lowercase(locale)
                        val request = chain.request().newBuilder()
                        request.addHeader(
                            "Accept-Language",
                            String.format(
                                Locale.US,
                                "%s-%s,%s,en",
                                language,
                                country,
                                language
                            )
                        )
                        timeZone?.let {
                            request.addHeader("x-timezone", it.id)
                        }
                        xHost?.let {
                            // A blank value sends no x-app header.
                            if (it.isNotBlank()) {
                                request.addHeader("x-app", it)
                            }
                        }
                        deviceId?.let {
                            request.addHeader("X-Device", it)
                        }
                        agent?.let {
                            request.addHeader("X-Agent", it)
                        }
                        // Taken from the system property at request time, independent of the agent
                        // set through setAgent.
                        System.getProperty("http.agent")?.let {
                            request.addHeader("User-Agent", it)
                        }
                        return chain.proceed(request.build())
                    }
                }
            )
        // At BODY level the logger prints headers and full bodies; because it runs after the
        // header interceptor, the added headers appear in the log.
        if (includeDebugInterceptors) {
            val logging = HttpLoggingInterceptor()
            logging.setLevel(HttpLoggingInterceptor.Level.BODY)
            client.addInterceptor(logging)
            client.addInterceptor(MyCurlInterceptor.INSTANCE)
            client.addInterceptor(EndpointCounterInterceptor)
        }
        // Caller interceptors run after the header and debug ones, in the order they were added.
        interceptors.forEach { interceptor ->
            client.addInterceptor(interceptor)
        }
        client.addInterceptor(ServerConfig.followSetting(endpoint))
        val okHttpClient = client
            // Its own folder: a cache that finds another's journal (the link previews' one) empties the folder.
            .cache(Cache(File(context.cacheDir, "http"), 5 * 1024 * 1024))
            .connectTimeout(30L, TimeUnit.SECONDS)
            .readTimeout(1L, TimeUnit.MINUTES)
            .writeTimeout(1L, TimeUnit.MINUTES)
            .build()
        // A fresh Gson for each client; GsonProvider defines its adapters and underscore field
        // naming.
        val gson = GsonProvider.createGson()
        val retrofit = Retrofit.Builder()
            .baseUrl(endpoint)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .client(okHttpClient)
            // Callbacks run on the main thread, as Retrofit does on Android (it doesn't see a JVM host as Android).
            .callbackExecutor(ContextCompat.getMainExecutor(context))
            .build()
        return retrofit
    }
}

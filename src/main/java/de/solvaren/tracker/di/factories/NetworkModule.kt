/*
 * Provides the Retrofit TrackerApi on an OkHttp client with a 30 s connect timeout and a 60 s read
 * timeout.
 */
package de.solvaren.tracker.di.factories

import dagger.Module
import dagger.Provides
import de.solvaren.tracker.injection.system.TimeSource
import de.solvaren.tracker.internal.network.TrackerApi
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import java.util.concurrent.TimeUnit

/** The batch endpoint's client. */
@Module
class NetworkModule {

    @Provides
    fun provideTrackerApi(timeSource: TimeSource): TrackerApi {
        val client = OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build()
        return Retrofit.Builder()
            .baseUrl(baseUrl())
            .client(client)
            .build()
            .create(TrackerApi::class.java)
    }

    /** The system property `changers.server`, when set, stands in for the host: `<server>/HOST/`. */
    private fun baseUrl(): String =
        System.getProperty("changers.server")?.trimEnd('/')?.let { "$it/${BASE_URL.substringAfter("://")}" } ?: BASE_URL

    private companion object {
        const val BASE_URL = "https://tracker.solvaren.example/"
    }
}

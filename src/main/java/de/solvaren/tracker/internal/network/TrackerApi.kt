/*
 * Declares the Retrofit endpoint that posts one compressed event batch body with authorization and
 * user-agent headers and returns the response.
 */
package de.solvaren.tracker.internal.network

import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface TrackerApi {
    @POST("api/event_batches")
    suspend fun postEventBatch(
        @Header("Authorization") bearer: String,
        @Header("User-Agent") userAgent: String,
        @Body batch: RequestBody,
    ): Response<Unit>
}

/*
 * Reads and saves a user's mobility settings and lists fuel types over Retrofit. Each public
 * method turns the raw token into an Authorization header with BearerAuthHeaders and returns an
 * unexecuted Retrofit Call, so nothing is sent until the caller runs execute or enqueue.
 */
package com.zenrania.changers.data.web.settings

import com.zenrania.changers.data.web.activity.BaseApiClient
import com.zenrania.changers.data.web.shared.BearerAuthHeaders
import com.zenrania.changers.domain.model.carsettings.FuelType
import com.zenrania.changers.domain.model.carsettings.MobilitySettings
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST

class MobilitySettingsService(activityClient: Retrofit) : BaseApiClient<MobilitySettingsService.MobilitySettingsApi>(activityClient) {

    /**
     * These paths start with a slash, so Retrofit resolves them from the host root and drops any
     * path held in the base URL.
     */
    interface MobilitySettingsApi {
        @GET("/api/mobility-setting")
        @Headers("Content-Type: application/json")
        fun getMobilitySettings(@Header("Authorization") authorization: String): Call<List<MobilitySettings>>

        @GET("/api/fuel-type")
        @Headers("Content-Type: application/json")
        fun getFuelTypes(@Header("Authorization") authorization: String): Call<List<FuelType>>

        /**
         * The settings object is serialized by whichever converter the injected Retrofit was built
         * with, and the server's reply is read back as a MobilitySettings.
         */
        @Headers("Content-Type: application/json")
        @POST("/api/mobility-setting")
        fun saveMobilitySettings(@Header(
            "Authorization"
        ) authorization: String, @Body settings: MobilitySettings): Call<MobilitySettings>
    }

    private val api = activityClient.create(MobilitySettingsApi::class.java)

    fun getApi() = api

    fun fetchFuelTypes(authToken: String) = getApi().getFuelTypes(BearerAuthHeaders.bearerHeader(authToken))

    fun fetchMobilitySettings(authToken: String) = getApi().getMobilitySettings(BearerAuthHeaders.bearerHeader(authToken))

    fun saveMobilitySettings(authToken: String, settings: MobilitySettings) = getApi().saveMobilitySettings(
        BearerAuthHeaders.bearerHeader(authToken), settings)
}

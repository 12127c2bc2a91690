/*
 * Links a Garmin account by posting its access token and secret to the tracking backend,
 * authorized by the app token in a bearer header. It follows the same shape as
 * FitbitTrackingClient: its own ITrackingApi from the given Retrofit, and one method that returns
 * a Call without running it.
 */
package com.zenrania.changers.data.web.settings

import com.zenrania.changers.data.web.activity.BaseApiClient
import com.zenrania.changers.data.web.shared.BearerAuthHeaders
import com.zenrania.changers.data.web.shared.RequestData
import com.zenrania.changers.data.web.shared.ResponseData
import com.zenrania.changers.data.web.tracking.ITrackingApi
import retrofit2.Call
import retrofit2.Retrofit

class GarminTrackingClient(retrofit: Retrofit) : BaseApiClient<ITrackingApi>(retrofit) {

    private val api = retrofit.create(ITrackingApi::class.java)

    fun getTrackingApi(): ITrackingApi = api

    /**
     * In the request body, garminToken becomes accessToken and garminSecret becomes
     * accessTokenSecret.
     */
    fun connectGarmin(
        changersToken: String,
        garminToken: String,
        garminSecret: String
    ): Call<ResponseData<ITrackingApi.AuthenticateGarminResponse>> {
        return getTrackingApi().authenticateGarmin(
            token = BearerAuthHeaders.bearerHeader(changersToken),
            data = RequestData(
                ITrackingApi.AuthenticateGarminRequest(
                    accessToken = garminToken,
                    accessTokenSecret = garminSecret
                )
            )
        )
    }


}

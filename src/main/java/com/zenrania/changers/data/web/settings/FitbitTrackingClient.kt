/*
 * Sends Fitbit tokens that were already obtained from Fitbit to the tracking backend, so they are
 * linked to the signed-in app account. It creates its own ITrackingApi from the given Retrofit.
 * connectFitbit wraps the tokens in an AuthenticateFitbitRequest inside RequestData and authorizes
 * the request with a bearer header built from the app token.
 */
package com.zenrania.changers.data.web.settings

import com.zenrania.changers.data.web.activity.BaseApiClient
import com.zenrania.changers.data.web.shared.BearerAuthHeaders
import com.zenrania.changers.data.web.shared.RequestData
import com.zenrania.changers.data.web.shared.ResponseData
import com.zenrania.changers.data.web.tracking.ITrackingApi
import retrofit2.Call
import retrofit2.Retrofit

class FitbitTrackingClient(retrofit: Retrofit) : BaseApiClient<ITrackingApi>(retrofit) {

    private val api = retrofit.create(ITrackingApi::class.java)

    fun getTrackingApi(): ITrackingApi = api

    /**
     * Returns a Call that has not run yet. SourcesApiImpl executes it on the calling thread and
     * maps any failure through mapResponseError.
     */
    fun connectFitbit(
        changersToken: String,
        fitbitAccessToken: String,
        fitbitRefreshToken: String,
        fitbitExpiration: Int,
        fitbitUserId: String
    ): Call<ResponseData<ITrackingApi.AuthenticateFitbitResponse>> {
        return getTrackingApi().authenticateFitbit(
            token = BearerAuthHeaders.bearerHeader(changersToken),
            data = RequestData(
                (ITrackingApi.AuthenticateFitbitRequest(
                    accessToken = fitbitAccessToken,
                    refreshToken = fitbitRefreshToken,
                    expiresIn = fitbitExpiration,
                    fitbitUserId = fitbitUserId
                ))
            )
        )
    }

}

/*
 * Links a Runtastic account by sending the Runtastic code and the chosen activity ids, with the
 * user's token, to the backend tracking API.
 */
package com.zenrania.changers.data.web.settings

import com.zenrania.changers.data.web.activity.BaseApiClient
import com.zenrania.changers.data.web.shared.BearerAuthHeaders
import com.zenrania.changers.data.web.tracking.ITrackingApi
import retrofit2.Retrofit

class RuntasticAuthService(retrofit: Retrofit) : BaseApiClient<ITrackingApi>(retrofit) {
    private val trackingApi = retrofit.create(ITrackingApi::class.java)

    fun getTrackingApi() = trackingApi

    /**
     * AuthenticateRuntasticRequest is passed as is, not wrapped in RequestData as the Misfit link
     * call does.
     */
    fun authenticateRuntastic2(changersToken: String, runtasticCode: String, activities: List<Int>) =
        getTrackingApi().authenticateRuntastic(
            BearerAuthHeaders.bearerHeader(changersToken),
            ITrackingApi.AuthenticateRuntasticRequest(runtasticCode, activities)
        )
}

/*
 * Links a user's Misfit account through the backend tracking API, using the Retrofit instance
 * passed in for host and serialization.
 */
package com.zenrania.changers.data.web.settings

import com.zenrania.changers.data.web.activity.BaseApiClient
import com.zenrania.changers.data.web.shared.BearerAuthHeaders
import com.zenrania.changers.data.web.shared.RequestData
import com.zenrania.changers.data.web.tracking.ITrackingApi
import retrofit2.Retrofit

class MisfitTrackingService(retrofit: Retrofit) : BaseApiClient<ITrackingApi>(retrofit) {
    private val trackingApi = retrofit.create(ITrackingApi::class.java)

    fun getTrackingApi() = trackingApi

    /**
     * The Misfit code goes in the body wrapped twice, AuthenticateMisfitRequest inside
     * RequestData, while the user's own token goes in the header.
     */
    fun linkMisfit(changersToken: String, misfitCode: String) = getTrackingApi().authenticateMisfit(
        BearerAuthHeaders.bearerHeader(changersToken),
        RequestData(ITrackingApi.AuthenticateMisfitRequest(misfitCode))
    )
}

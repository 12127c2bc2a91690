package com.zenrania.changers.data.web.settings

import com.zenrania.changers.data.web.shared.BearerAuthHeaders
import com.zenrania.changers.data.web.tracking.ITrackingApi
import retrofit2.Retrofit

/**
 * Needs only the user's token, because the SolvaRen call sends no body.
 */
class SolvaRenAuthService(retrofitClient: Retrofit) {
    private val trackingApi = retrofitClient.create(ITrackingApi::class.java)

    fun authenticateSolvaRen(token: String) =
        trackingApi.authenticateSolvaRen(BearerAuthHeaders.bearerHeader(token))
}

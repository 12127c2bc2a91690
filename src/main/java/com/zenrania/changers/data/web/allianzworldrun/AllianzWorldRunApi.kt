/*
 * Exposes one call that fetches world run info from the connections/allianzworldrun endpoint,
 * wrapping the token as a bearer header.
 */
package com.zenrania.changers.data.web.allianzworldrun

import com.zenrania.changers.data.web.activity.BaseApiClient
import com.zenrania.changers.data.web.shared.BearerAuthHeaders
import com.zenrania.changers.domain.model.allianzworldrun.AllianzWorldRunInfo
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers

class AllianzWorldRunApi(sstClient: Retrofit) :
    BaseApiClient<AllianzWorldRunApi.AllianzWorldRunWebApi>(sstClient) {

    protected val webApi: AllianzWorldRunWebApi =
        sstClient.create(AllianzWorldRunWebApi::class.java)

    /**
     * Unlike the activity APIs, the success body is decoded straight into AllianzWorldRunInfo,
     * with no ResponseData wrapper.
     */
    fun fetchWorldRunInfo(authToken: String): Call<AllianzWorldRunInfo> =
        webApi.requestWorldRunInfo(BearerAuthHeaders.bearerHeader(authToken))

    interface AllianzWorldRunWebApi {

        @Headers("Content-Type: application/json")
        @GET("connections/allianzworldrun")
        fun requestWorldRunInfo(@Header("Authorization") bearerToken: String): Call<AllianzWorldRunInfo>

    }
}

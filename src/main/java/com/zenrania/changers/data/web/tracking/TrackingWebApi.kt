/*
 * Wraps a Retrofit client for the journey endpoints. The two public methods turn the token into an
 * Authorization header value with BearerAuthHeaders.bearerHeader and return an unsent Call from
 * JourneyApi. getJourneyCount returns a total, and getJourneys pages through the list with limit
 * and offset.
 */
package com.zenrania.changers.data.web.tracking

import com.zenrania.changers.data.web.activity.BaseApiClient
import com.zenrania.changers.data.web.shared.BearerAuthHeaders
import com.zenrania.changers.data.web.shared.ResponseData
import com.zenrania.changers.domain.model.tracking.UndefinedJourney
import java.util.ArrayList
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.Path

class TrackingWebApi(activityClient: Retrofit) :
    BaseApiClient<TrackingWebApi.JourneyApi>(activityClient) {
    val service: JourneyApi =
        activityClient.create(JourneyApi::class.java)

    /**
     * The arguments are limit then offset, and both become path segments rather than query
     * parameters. For example, limit 20 and offset 40 request motion-tag/journeys/list/20/40/.
     */
    fun getJourneys(
        token: String,
        limit: Int,
        offset: Int
    ): Call<ResponseData<ArrayList<UndefinedJourney>>> {
        return service.fetchJourneys(
            BearerAuthHeaders.bearerHeader(token),
            limit,
            offset
        )
    }

    fun getJourneyCount(
        token: String
    ): Call<ResponseData<Int>> {
        return service.fetchJourneyTotal(BearerAuthHeaders.bearerHeader(token))
    }

    interface JourneyApi {
        @Headers(
            "Content-Type: application/json"
        )
        /**
         * The trailing slash is part of the path, so it is kept in every request URL.
         */
        @GET("motion-tag/journeys/list/{limit}/{offset}/")
        fun fetchJourneys(
            @Header("Authorization") authorization: String,
            @Path("limit") limit: Int,
            @Path("offset") offset: Int
        ): Call<ResponseData<ArrayList<UndefinedJourney>>>

        @Headers(
            "Content-Type: application/json"
        )
        @GET("motion-tag/journeys/total")
        fun fetchJourneyTotal(
            @Header("Authorization") authorization: String
        ): Call<ResponseData<Int>>
    }
}

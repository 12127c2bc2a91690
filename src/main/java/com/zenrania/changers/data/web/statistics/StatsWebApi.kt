/*
 * Wraps a Retrofit client for the statistics endpoints. Each public get method turns a raw token
 * into an Authorization header value with BearerAuthHeaders.bearerHeader and passes its ids and
 * paging values unchanged to the matching StatisticsApi method. Every method only builds a Call.
 * Nothing is sent until the caller executes or enqueues it, so threading and error handling stay
 * with the caller. The paged list endpoints return their lists wrapped in ResponseData.
 */
package com.zenrania.changers.data.web.statistics

import com.zenrania.changers.data.web.activity.BaseApiClient
import com.zenrania.changers.data.web.shared.BearerAuthHeaders
import com.zenrania.changers.data.web.shared.ResponseData
import com.zenrania.changers.domain.model.statistics.Challenge
import com.zenrania.changers.domain.model.statistics.Charity
import com.zenrania.changers.domain.model.statistics.Competitor
import com.zenrania.changers.domain.model.statistics.OrganisationStatistics
import com.zenrania.changers.domain.model.statistics.TeamStatistics
import com.zenrania.changers.domain.model.statistics.UserStatistics
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The same Retrofit instance goes to BaseApiClient and is used directly below to build service, so
 * its base URL comes before every relative path declared in StatisticsApi.
 */
class StatsWebApi(activityClient: Retrofit) :
    BaseApiClient<StatsWebApi.StatisticsApi>(activityClient) {
    /**
     * Built once per StatsWebApi from the interface's annotations; each call on it returns a new
     * Call object.
     */
    val service: StatisticsApi =
        activityClient.create(StatisticsApi::class.java)

    /**
     * organisationId fills the {organisation_id} path segment, so 42 requests
     * statistics/organisations/42.
     */
    fun getOrganisationStatistics(
        authToken: String,
        organisationId: Long
    ): Call<OrganisationStatistics> {
        return service.fetchOrganisationStatistics(
            BearerAuthHeaders.bearerHeader(authToken),
            organisationId
        )
    }

    fun getUserStatistics(
        authToken: String,
        userId: Long
    ): Call<UserStatistics> {
        return service.fetchUserStatistics(
            BearerAuthHeaders.bearerHeader(authToken),
            userId
        )
    }

    /**
     * page and limit are sent as query parameters, so page 2 with limit 20 requests
     * statistics/challenges?page=2&limit=20. No range is checked here, and zero or negative values
     * go to the server as they are.
     */
    fun getChallenges(
        authToken: String,
        page: Int,
        limit: Int
    ): Call<ResponseData<List<Challenge>>> {
        return service.fetchChallenges(
            BearerAuthHeaders.bearerHeader(authToken),
            page,
            limit
        )
    }

    /**
     * The userId fills the path of the user's charity endpoint,
     * statistics/users/{user_id}/charity, rather than naming a charity.
     */
    fun getCharity(
        authToken: String,
        userId: Long
    ): Call<Charity> {
        return service.fetchCharity(
            BearerAuthHeaders.bearerHeader(authToken),
            userId
        )
    }

    fun getChallengeCompetitors(
        authToken: String,
        challengeId: Long,
        page: Int,
        limit: Int
    ): Call<ResponseData<List<Competitor>>> {
        return service.fetchChallengeCompetitors(
            BearerAuthHeaders.bearerHeader(authToken),
            challengeId,
            page,
            limit
        )
    }

    /**
     * Both ids become path segments, and only page and limit are sent as query parameters.
     */
    fun getTeamStatistics(
        authToken: String,
        challengeId: Long,
        teamTypeId: Long,
        page: Int,
        limit: Int
    ): Call<ResponseData<List<TeamStatistics>>> {
        return service.fetchTeamStatistics(
            BearerAuthHeaders.bearerHeader(authToken),
            challengeId,
            teamTypeId,
            page,
            limit
        )
    }

    fun getTeamCompetitors(
        authToken: String,
        challengeId: Long,
        teamId: Long,
        page: Int,
        limit: Int
    ): Call<ResponseData<List<Competitor>>> {
        return service.fetchTeamCompetitors(
            BearerAuthHeaders.bearerHeader(authToken),
            challengeId,
            teamId,
            page,
            limit
        )
    }

    interface StatisticsApi {
        /**
         * Content-Type is set on every method, even though each is a GET with no request body.
         */
        @Headers("Content-Type: application/json")
        @GET("statistics/organisations/{organisation_id}")
        fun fetchOrganisationStatistics(
            @Header("Authorization") authorization: String,
            @Path("organisation_id") organisationId: Long
        ): Call<OrganisationStatistics>

        @Headers("Content-Type: application/json")
        @GET("statistics/users/{user_id}")
        fun fetchUserStatistics(
            @Header("Authorization") authorization: String,
            @Path("user_id") userId: Long
        ): Call<UserStatistics>

        @Headers("Content-Type: application/json")
        @GET("statistics/challenges")
        fun fetchChallenges(
            @Header("Authorization") authorization: String,
            @Query("page") page: Int,
            @Query("limit") limit: Int
        ): Call<ResponseData<List<Challenge>>>

        @Headers("Content-Type: application/json")
        @GET("statistics/users/{user_id}/charity")
        fun fetchCharity(
            @Header("Authorization") authorization: String,
            @Path("user_id") userId: Long
        ): Call<Charity>

        @Headers("Content-Type: application/json")
        @GET("statistics/challenges/{challenge_id}/users?order_by=position&order=asc")
        fun fetchChallengeCompetitors(
            @Header("Authorization") authorization: String,
            @Path("challenge_id") challengeId: Long,
            @Query("page") page: Int,
            @Query("limit") limit: Int
        ): Call<ResponseData<List<Competitor>>>

        @Headers("Content-Type: application/json")
        @GET("statistics/challenges/{challenge_id}/team-types/{team_type_id}/teams?&order_by=position&order=asc")
        fun fetchTeamStatistics(
            @Header("Authorization") authorization: String,
            @Path("challenge_id") challengeId: Long,
            @Path("team_type_id") teamTypeId: Long,
            @Query("page") page: Int,
            @Query("limit") limit: Int
        ): Call<ResponseData<List<TeamStatistics>>>

        /**
         * Uses the same fixed position ordering as fetchChallengeCompetitors, but the path also
         * takes a team_id inside the challenge.
         */
        @Headers("Content-Type: application/json")
        @GET("statistics/challenges/{challenge_id}/teams/{team_id}/users?order_by=position&order=asc")
        fun fetchTeamCompetitors(
            @Header("Authorization") authorization: String,
            @Path("challenge_id") challengeId: Long,
            @Path("team_id") teamId: Long,
            @Query("page") page: Int,
            @Query("limit") limit: Int
        ): Call<ResponseData<List<Competitor>>>
    }
}

/*
 * Describes the Retrofit endpoints for organisation matching, custom activities, challenges and
 * teams. Each method returns an unexecuted Call with its payload wrapped in ResponseData, so
 * callers choose between execute and enqueue. The organisation match and confirm calls send no
 * Authorization header; every other call takes the header value as its first argument. @Keep stops
 * code shrinking from removing this interface, which Retrofit reaches through reflection.
 */
package com.zenrania.changers.data.web

import androidx.annotation.Keep
import com.zenrania.changers.data.web.shared.ResponseData
import com.zenrania.changers.data.web.team.JoinChallengeRequestData
import com.zenrania.changers.domain.model.challenge.OrganisationMatchResponseData
import com.zenrania.changers.domain.model.challenge.TeamType
import com.zenrania.changers.domain.model.challenge.UserTeam
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

@Keep
interface IOrganisationApi {

    @GET("organisation/match/{match_handle}")
    @Headers("Content-Type: application/json")
    fun matchOrganization(@Path("match_handle") matchHandle: String): Call<ResponseData<OrganisationMatchResponseData?>>

    @Headers("Content-Type: application/json")
    @POST("organisation/confirm/{token}")
    fun confirmOrganization(
        @Path("token") matchHandle: String
    ): Call<ResponseData<Any?>>

    /**
     * id replaces {id} inside the literal square brackets, so an id of 42 fills the template as
     * custom-activity/ids/[42]/.
     */
    @GET("custom-activity/ids/[{id}]/")
    @Headers("Content-Type: application/json")
    fun fetchCustomActivity(@Header("Authorization") authorization: String, @Path("id") id: Long)
            : Call<ResponseData<*>>

    @GET("custom-activity/")
    @Headers("Content-Type: application/json")
    fun listCustomActivities(@Header("Authorization") authorization: String, @Query("page") page: Int)
            : Call<ResponseData<*>>

    /**
     * The request data is sent as the body, serialized by whichever converter the Retrofit
     * instance was built with.
     */
    @POST("challenge/join/")
    @Headers("Content-Type: application/json")
    fun joinChallenge(
        @Header("Authorization") authorization: String,
        @Body data: JoinChallengeRequestData
    ): Call<ResponseData<Any?>>

    @GET("team-types/teams/")
    @Headers("Content-Type: application/json")
    fun listTeams(@Header("Authorization") authorization: String): Call<ResponseData<Array<TeamType>>>

    /**
     * userId fills the {id} path segment; the reply is an array of the user's team memberships.
     */
    @GET("user/{id}/teams")
    @Headers("Content-Type: application/json")
    fun userTeams(
        @Header("Authorization") authorization: String,
        @Path("id") userId: Long
    ): Call<ResponseData<Array<UserTeam>>>

    @Headers("Content-Type: application/json")
    @POST("team/{id}/join")
    fun joinTeam(
        @Header("Authorization") authorization: String,
        @Path("id") id: Long
    ): Call<ResponseData<UserTeam>>

    @Headers("Content-Type: application/json")
    @POST("challenge/leave/")
    fun leaveChallenge(
        @Header("Authorization") authorization: String
    ): Call<ResponseData<Any?>>

    @Headers("Content-Type: application/json")
    @POST("team/{id}/leave")
    fun leaveTeam(
        @Header("Authorization") authorization: String,
        @Path("id") id: Long
    ): Call<ResponseData<Any?>>
}

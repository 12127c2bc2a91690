/*
 * Reads users who can receive recognition, one page at a time, and offers a call for the
 * recognition theme list. fetchParticipants loads the stored token, runs the request
 * synchronously, and either returns the page or throws the error that mapResponseError builds.
 * getThemes returns its Call without running it.
 */
package com.zenrania.changers.data.web.kudos

import com.zenrania.changers.storage.Storage
import com.zenrania.changers.data.web.activity.BaseApiClient
import com.zenrania.changers.data.web.shared.ResponseData
import com.zenrania.changers.data.web.shared.BearerAuthHeaders
import com.zenrania.changers.domain.model.kudos.KudosParticipant
import com.zenrania.changers.domain.model.kudos.KudosTheme
import com.zenrania.changers.domain.usecase.kudos.ReadKudosParticipants
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.Query

class ReadKudosParticipantsWebApi(
    sstClient: Retrofit,
    private val authRepo: Storage<String>
) : BaseApiClient<ReadKudosParticipantsWebApi.KudosApi>(sstClient), ReadKudosParticipants.ParticipantsApi {

    private val service: KudosApi = sstClient.create(KudosApi::class.java)

    fun getApi(): KudosApi {
        return service
    }

    fun getThemes(authToken: String): Call<ArrayList<KudosTheme>> {
        return getApi().fetchThemes(BearerAuthHeaders.bearerHeader(authToken))
    }

    override fun fetchParticipants(page: Int, searchQuery: String?): List<KudosParticipant> {
        // Throws NullPointerException when no token is stored.
        val authToken = authRepo.load()!!

        val getUsersCall = getApi().fetchParticipants(
            authToken = BearerAuthHeaders.bearerHeader(authToken),
            page = page,
            search = searchQuery
        )
        // Blocks until the response arrives, so this method must be kept off the Android main
        // thread.
        val getUsersResponse = getUsersCall.execute()

        if (!getUsersResponse.isSuccessful) {
            throw mapResponseError(getUsersResponse, getUsersCall)
        }

        // A successful response that has no body or no data gives an empty list rather than an
        // error.
        return getUsersResponse.body()?.data ?: emptyList()
    }

    interface KudosApi {
        @GET("recognition/themes")
        @Headers("Content-Type: application/json")
        fun fetchThemes(
            @Header("Authorization") authToken: String
        ): Call<ArrayList<KudosTheme>>

        /**
         * The fixed query limits results to recognition users with a verified company email.
         * Retrofit appends limit, search and page to it, and leaves search out when it is null.
         */
        @GET("user?filter_by=recognition&company_email_verified=true")
        @Headers("Content-Type: application/json")
        fun fetchParticipants(
            @Header("Authorization") authToken: String,
            @Query("limit") pageSize: Int = 50,
            @Query("search") search: String? = "",
            @Query("page") page: Int
        ): Call<ResponseData<List<KudosParticipant>>>
    }
}

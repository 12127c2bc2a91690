/*
 * Calls the prompt endpoints through a Retrofit API built from the base client's retrofit.
 * markAsRead posts one seen request per prompt, synchronously and in list order, using the token
 * loaded from storage. fetchPrompts only builds the list request from a token the caller supplies
 * and leaves executing it to the caller.
 */
package com.zenrania.changers.data.web.prompt

import com.zenrania.changers.storage.Storage
import com.zenrania.changers.data.web.activity.BaseApiClient
import com.zenrania.changers.data.web.shared.ResponseData
import com.zenrania.changers.data.web.shared.BearerAuthHeaders
import com.zenrania.changers.domain.model.notification.UserPrompts
import com.zenrania.changers.domain.usecase.notification.MarkPromptAsRead
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path

class PromptRemoteSource(
    sstClient: Retrofit,
    private val authRepo: Storage<String>,
) : BaseApiClient<PromptRemoteSource.PromptApi>(sstClient), MarkPromptAsRead.WebApi {

    protected val api: PromptApi = retrofit.create(PromptApi::class.java)

    /**
     * The stored token is loaded with a non-null assertion for each prompt, so a missing token
     * throws before the first request.
     */
    override fun markAsRead(prompts: List<UserPrompts>) {
        return prompts
            .forEach { prompt ->
                val call = api.markPromptAsSeen(
                    bearerHeader = BearerAuthHeaders.bearerHeader(authRepo.load()!!),
                    promptId = prompt.id,
                    body = MarkSeenBody()
                )
                // execute blocks the calling thread until the response arrives.
                val response = call.execute()
                val data = response.body()
                // The first failure throws and ends the loop: earlier prompts stay marked and
                // later ones are never sent. A null body, as Retrofit returns for a non-2xx reply,
                // also counts as a failure.
                if (data == null || !data.isSuccessful)
                    throw mapResponseError(response, call)
            }
    }

    fun fetchPrompts(authToken: String): Call<ResponseData<List<UserPrompts>>> =
        api.getPrompts(bearerHeader = BearerAuthHeaders.bearerHeader(authToken))

    interface PromptApi {

        @POST("prompt/{id}/seen")
        @Headers("Content-Type: application/json")
        fun markPromptAsSeen(
            @Header("Authorization") bearerHeader: String,
            @Path("id") promptId: Int,
            @Body body: MarkSeenBody
        ): Call<ResponseData<Any>>

        @GET("prompt")
        @Headers("Content-Type: application/json")
        fun getPrompts(@Header("Authorization") bearerHeader: String): Call<ResponseData<List<UserPrompts>>>
    }

    /**
     * Sent as the body of each seen request.
     */
    class MarkSeenBody
}

/*
 * Retrieves the user's prompts from PromptRemoteSource in one blocking request using the stored
 * token. read and load return them, and write is a no-op.
 */
package com.zenrania.changers.data.repository.notification

import com.zenrania.changers.storage.Storage
import com.zenrania.changers.data.web.prompt.PromptRemoteSource
import com.zenrania.changers.domain.model.notification.UserPrompts
import retrofit2.Retrofit

class UserPromptsRepository constructor(
    private val userTokenRepository: Storage<String>,
    sstClient: Retrofit
) : Storage<List<UserPrompts>> {

    private val userPromptsApi = PromptRemoteSource(sstClient, userTokenRepository)

    override fun read(): List<UserPrompts> {
        // A missing token throws NullPointerException before the request starts.
        val userToken = userTokenRepository.load()!!
        val call = userPromptsApi.fetchPrompts(userToken)
        val response = call.execute()
        val data = response.body()
        return if (response.isSuccessful) {
            // On success, both body and data must be present, or NullPointerException is thrown.
            data!!.data!!
        } else {
            // A non-success response is turned into the mapped exception and thrown to the caller.
            throw userPromptsApi.mapResponseError(response, call)
        }
    }

    override fun load(): List<UserPrompts> {
        return read()
    }

    /**
     * Prompts are never sent back to the server; the list passed in is dropped.
     */
    override fun write(entity: List<UserPrompts>) {
        // Not implemented
    }
}

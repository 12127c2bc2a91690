/*
 * Presents the kudos theme list as a Storage backed by a blocking web request. Read and load both
 * fetch fresh data from the server with the stored token, and write always refuses.
 */
package com.zenrania.changers.data.repository.kudos

import com.zenrania.changers.storage.Storage
import com.zenrania.changers.data.web.kudos.ReadKudosParticipantsWebApi
import com.zenrania.changers.domain.model.kudos.KudosTheme
import retrofit2.Retrofit

class KudosThemeRepository(
    authStorageService: Storage<String>,
    sstClient: Retrofit
): Storage<ArrayList<KudosTheme>> {

    private val authStorage: Storage<String> = authStorageService
    private val kudosApi = ReadKudosParticipantsWebApi(sstClient, authStorageService)

    override fun read(): ArrayList<KudosTheme> {
        // A missing token throws NullPointerException before the call is made.
        val call = kudosApi.getThemes(authStorage.load()!!)
        val response = call.execute()
        if (response.isSuccessful) {
            // A successful response with an empty body yields an empty list rather than null.
            return response.body() ?: arrayListOf()
        } else {
            // Any non-success status becomes the exception mapped from the response.
            throw kudosApi.mapResponseError(response, call)
        }
    }

    override fun load(): ArrayList<KudosTheme> {
        return read()
    }

    override fun write(entity: ArrayList<KudosTheme>) {
        // Themes can only come from the server, so any attempt to store them throws.
        throw UnsupportedOperationException("This is not allowed")
    }
}

/*
 * Fetches one page of kudos participants, optionally filtered by a search query, and reports the
 * outcome through ParticipantsCallback. perform starts a coroutine on backgroundContext, where the
 * blocking fetchParticipants call runs. It then launches on mainContext to hand over either the
 * list or the thrown error.
 */
package com.zenrania.changers.domain.usecase.kudos

import com.zenrania.changers.domain.model.kudos.KudosParticipant
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ReadKudosParticipants(
        val callback: ParticipantsCallback,
        private val backgroundContext: CoroutineScope,
        val mainContext: CoroutineScope,
        val page: Int,
        val searchQuery: String?,
        val webApi: ParticipantsApi) {

    interface ParticipantsApi {
        @Throws(IOException::class)
        fun fetchParticipants(page: Int, searchQuery: String?): List<KudosParticipant>
    }

    /**
     * Each call starts a new, independent fetch for the page and query fixed at construction.
     */
    fun perform() {
        backgroundContext.launch {
            try {
                val participants = webApi.fetchParticipants(page, searchQuery)
                mainContext.launch {
                    callback.onSuccess(participants)
                }
            } catch (throwable: Throwable) {
                // Any Throwable, not only the declared IOException, ends up in onError on the main
                // scope.
                mainContext.launch {
                    callback.onError(throwable)
                }
            }
        }
    }

    interface ParticipantsCallback {
        fun onSuccess(participants: List<KudosParticipant>)
        fun onError(throwable: Throwable)
    }

    companion object
}

/*
 * Enables a source by first disconnecting the walking-activity source, then fetching statuses for
 * the stored code and persisting them. Work runs in the executor scope and every result goes to
 * the callback through the mainThread scope. A blank code skips all steps and reports give-up,
 * while disconnect or fetch failures go to onError.
 */
package com.zenrania.changers.domain.usecase.settings

import com.zenrania.changers.storage.Storage
import com.zenrania.changers.domain.model.tracking.TrackingStatus
import com.zenrania.changers.domain.model.tracking.TransactionType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class EnableMisfit constructor(
    private val callback: Callback,
    private val executor: CoroutineScope,
    private val mainThread: CoroutineScope,
    private val sourcesRepository: Storage<List<TrackingStatus>>,
    private val code: String,
    private val sourcesApi: TrackingStatusSource
) {

    fun perform() {
        executor.launch {
            println("WILL ENABLE MISFIT")
            // Whitespace-only codes such as "  " count as blank, so no disconnect or fetch
            // happens.
            if (code.isBlank()) {
                println("NO TOKEN, NO CONNECTED SOURCE. WILL GIVE UP")
                mainThread.launch { callback.onGiveUp3() }
            } else {
                // Disconnect the walking source first, then reload the sources for the code
                DisconnectSource(
                    object : DisconnectSource.DisconnectCallback {
                        override fun onError(throwable: Throwable) {
                            mainThread.launch { callback.onError(throwable) }
                        }

                        // The newSources list is ignored and replaced by a fresh fetch using the
                        // code.
                        override fun onSuccess(newSources: List<TrackingStatus>) {
                            executor.launch {
                                try {
                                    val finalSources = sourcesApi.fetchStatusesByToken(code)
                                    // Storage is written before success is reported, and a failed
                                    // write takes the catch path instead.
                                    sourcesRepository.write(finalSources)
                                    mainThread.launch { callback.onSuccess(finalSources) }
                                } catch (t: Throwable) {
                                    // This calls the anonymous object's onError, which launches
                                    // once more on mainThread to reach the callback.
                                    mainThread.launch { onError(t) }
                                }
                            }
                        }
                    },
                    TransactionType.ACTIVITY_WALKING,
                    executor,
                    mainThread,
                    sourcesApi,
                    sourcesRepository,
                ).perform()
            }
        }
    }

    interface Callback {
        fun onSuccess(sources: List<TrackingStatus>)
        fun onError(throwable: Throwable)
        fun onGiveUp3()
    }

}

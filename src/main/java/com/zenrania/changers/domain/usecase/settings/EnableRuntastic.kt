/*
 * Enables a tracking source identified by code. It first runs DisconnectSource for
 * ACTIVITY_WALKING against the same repository and API, then calls isSourceConnected with code.
 * The work runs in executor, and every call into Callback2 is launched on mainThread. A blank code
 * stops at once with onGiveUp2, and failures from either step reach onError.
 */
package com.zenrania.changers.domain.usecase.settings

import com.zenrania.changers.domain.model.tracking.TrackingStatus
import com.zenrania.changers.domain.model.tracking.TransactionType
import com.zenrania.changers.storage.Storage

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class EnableRuntastic(
    private val callback: Callback2,
    private val executor: CoroutineScope,
    private val mainThread: CoroutineScope,
    private val sourcesRepository: Storage<List<TrackingStatus>>,
    private val code: String,
    private val sourcesApi: TrackingStatusSource
) {

    interface Callback2 {
        fun onError(throwable: Throwable)
        fun onSuccess()
        fun onGiveUp2()
    }

    fun perform() {
        executor.launch {
            println("WILL ENABLE RUNTASTIC")
            // Blank means empty or whitespace only, so a code of " " gives up before any storage
            // or source call is made.
            if (code.isBlank()) {
                println("NO TOKEN, NO CONNECTED SOURCE. WILL GIVE UP")
                mainThread.launch {
                    callback.onGiveUp2()
                }
                return@launch
            }

            DisconnectSource(
                object : DisconnectSource.DisconnectCallback {
                    override fun onError(throwable: Throwable) {
                        // Errors from DisconnectSource and from the later connection check both
                        // end here, so callback.onError always runs on mainThread.
                        mainThread.launch {
                            callback.onError(throwable)
                        }
                    }

                    override fun onSuccess(newSources: List<TrackingStatus>) {
                        executor.launch {
                            try {
                                // newSources is ignored here. Success only means isSourceConnected
                                // returned without throwing, and its result is discarded.
                                sourcesApi.isSourceConnected(code)
                                mainThread.launch {
                                    callback.onSuccess()
                                }
                            } catch (e: Throwable) {
                                // Routed through this callback's own onError
                                mainThread.launch { onError(e) }
                            }
                        }
                    }
                },
                TransactionType.ACTIVITY_WALKING,
                executor,
                mainThread,
                sourcesApi,
                sourcesRepository
            ).perform()
        }
    }
}

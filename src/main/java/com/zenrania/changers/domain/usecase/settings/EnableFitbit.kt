/*
 * Enables a Fitbit source in two steps: it first disconnects the walking activity source, then
 * fetches Fitbit tracking statuses with the code and stores them. Each step runs on executor, and
 * every callback is sent through mainThread. A blank code ends the work at once with onGiveUp4.
 */
package com.zenrania.changers.domain.usecase.settings

import com.zenrania.changers.storage.Storage
import com.zenrania.changers.domain.model.tracking.TrackingStatus
import com.zenrania.changers.domain.model.tracking.TransactionType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class EnableFitbit constructor(
    private val callback: PerformCallback,
    private val executor: CoroutineScope,
    private val mainThread: CoroutineScope,
    private val sourcesRepository: Storage<List<TrackingStatus>>,
    private val code: String,
    private val sourcesApi: TrackingStatusSource
) {

    interface PerformCallback {
        fun onSuccess(sources: List<TrackingStatus>)
        fun onError(throwable: Throwable)
        fun onGiveUp4()
    }

    fun perform() {
        executor.launch {
        println("WILL ENABLE FITBIT")
        // A blank code, whether empty or whitespace only, ends the work without calling the API or
        // touching storage.
        if (code.isBlank()) {
            println("NO TOKEN, NO CONNECTED SOURCE. WILL GIVE UP")
            mainThread.launch {
                callback.onGiveUp4()
            }

        } else {
            // Disconnect the walking source first, then fetch and store the Fitbit statuses
            val disoconnect = DisconnectSource(object: DisconnectSource.DisconnectCallback {
                override fun onSuccess(newSources: List<TrackingStatus>) {
                    // Launching on executor again keeps the fetch and the write off mainThread,
                    // whatever scope the disconnect calls back on.
                    executor.launch {
                    try {
                        // Any throwable from the fetch or the write goes to onError, so onSuccess
                        // fires only after both succeed.
                        val sources = sourcesApi.fetchStatusesForFitbit(code)
                        sourcesRepository.write(sources)
                        mainThread.launch {
                                callback.onSuccess(sources)
                        }
                    } catch (th: Throwable) {
                            mainThread.launch {
                            callback.onError(th)
                        }
                    }
                    }
                }

                // A failed disconnect is passed on unchanged, and the Fitbit fetch never runs.
                override fun onError(throwable: Throwable) {
                    mainThread.launch {
                        callback.onError(throwable)
                    }
                }

            }, TransactionType.ACTIVITY_WALKING, executor, mainThread, sourcesApi , sourcesRepository)
            (disoconnect).perform()
        }
        }
    }
}

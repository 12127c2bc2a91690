/*
 * Switches walking tracking to the step counter: it first runs DisconnectSource for
 * ACTIVITY_WALKING, and only when that reports success does it ask sourcesApi for step-counter
 * statuses. The fetched list is written to sourcesRepository before callback.onSuccess is posted,
 * so storage already holds it when the caller hears back. Work runs in executor, and every
 * callback is posted through mainThread.
 */
package com.zenrania.changers.domain.usecase.settings

import com.zenrania.changers.storage.Storage
import com.zenrania.changers.domain.model.tracking.TrackingSource
import com.zenrania.changers.domain.model.tracking.TrackingStatus
import com.zenrania.changers.domain.model.tracking.TransactionType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class EnableStepCounter(
    private val callback: StepCounterCallback,
    private val executor: CoroutineScope,
    private val mainThread: CoroutineScope,
    private val sourcesRepository: Storage<List<TrackingStatus>>,
    private val sourcesApi: TrackingStatusSource
) {

    interface StepCounterCallback {
        fun onSuccess(sources: List<TrackingStatus>)
        fun onError(throwable: Throwable)
    }


    fun perform() {
        executor.launch {
            println("WILL ENABLE PEDOMETER" )
            // The disconnect shares this use case's scopes, API and repository. If it fails, the
            // step-counter fetch is never attempted and only onError reaches the caller.
            DisconnectSource(object : DisconnectSource.DisconnectCallback {
                override fun onError(throwable: Throwable) {
                    mainThread.launch { callback.onError(throwable) }
                }

                override fun onSuccess(newSources: List<TrackingStatus>) {
                    executor.launch {
                        try {
                            // A throw from either the fetch or the write lands in the catch below.
                            // A failed write therefore means onSuccess is never posted.
                            sourcesApi.getStatusesBySource(TransactionType.ACTIVITY_WALKING, TrackingSource.STEP_COUNTER)
                                    .also {
                                        sourcesRepository.write(it)
                                        mainThread.launch {
                                            callback.onSuccess(it)
                                        }
                                    }
                        } catch (t: Throwable) {
                            mainThread.launch {
                                callback.onError(t)
                            }
                        }
                    }

                }

            }, TransactionType.ACTIVITY_WALKING, executor, mainThread, sourcesApi, sourcesRepository).perform()
        }
    }
}

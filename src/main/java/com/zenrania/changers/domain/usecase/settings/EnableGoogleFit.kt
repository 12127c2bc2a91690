/*
 * Connects the Google Fit tracking source by first running DisconnectSource and, only after it
 * reports success, fetching the Google Fit statuses, storing them and reporting them. The work is
 * launched on the executor scope, while results and errors are handed to the callback through the
 * mainThread scope.
 */
package com.zenrania.changers.domain.usecase.settings

import com.zenrania.changers.storage.Storage
import com.zenrania.changers.domain.model.tracking.TrackingSource
import com.zenrania.changers.domain.model.tracking.TrackingStatus
import com.zenrania.changers.domain.model.tracking.TransactionType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class EnableGoogleFit(
        private val callback: Callback,
        private val executor: CoroutineScope,
        private val mainThread: CoroutineScope,
        private val transactionType: TransactionType,
        private val sourcesRepository: Storage<List<TrackingStatus>>,
        private val sourcesApi: TrackingStatusSource
        ) {
    fun perform() {
        executor.launch {
            System.out.println("WILL ENABLE FITBIT")

            // The enabling fetch is chained inside this callback, so it starts only after
            // DisconnectSource reports success.
            val disconnectCallback = object : DisconnectSource.DisconnectCallback {
                override fun onError(throwable: Throwable) {
                    mainThread.launch {
                        callback.onError(throwable)
                    }
                }

                override fun onSuccess(newSources: List<TrackingStatus>) {
                    // The fetch and the storage write are moved back onto the executor scope
                    // before reporting.
                    executor.launch {
                        try {
                            val sources = sourcesApi.getStatusesBySource(transactionType, TrackingSource.GOOGLE_FIT)
                            // The statuses are stored before the callback hears of them; if the
                            // fetch throws, nothing is written and onError is called instead.
                            sourcesRepository.write(sources)
                            mainThread.launch {
                                callback.onSuccess(sources)
                            }
                        } catch (e: Throwable) {
                            mainThread.launch {
                                callback.onError(e)
                            }
                        }
                    }
                }
            }

            DisconnectSource(disconnectCallback, transactionType, executor, mainThread, sourcesApi, sourcesRepository).perform()
        }
    }

    /**
     * Receives either the fresh Google Fit statuses or the error from the disconnect, fetch or
     * write stage, always through the mainThread scope.
     */
    interface Callback {
        fun onSuccess(sources: List<TrackingStatus>)
        fun onError(throwable: Throwable)
    }
}

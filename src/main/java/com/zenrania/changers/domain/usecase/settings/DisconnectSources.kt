/*
 * Disconnects each transaction type in mobilityTypes strictly one after another by chaining
 * DisconnectSource runs. Each run's wrapper callback starts the next run with the rest of the list
 * only after the current one succeeds. The caller's callback is given only to the last run, so it
 * gets onSuccess once, while an error at any step ends the chain and is posted on mainThread.
 */
package com.zenrania.changers.domain.usecase.settings

import com.zenrania.changers.storage.Storage
import com.zenrania.changers.domain.model.tracking.TrackingStatus
import com.zenrania.changers.domain.model.tracking.TransactionType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class DisconnectSources(
  private val callback: DisconnectSource.DisconnectCallback,
  private val mobilityTypes: List<TransactionType>,
  private val executor: CoroutineScope,
  private val mainThread: CoroutineScope,
  private val sourcesApi: TrackingStatusSource,
  private val sourcesRepository: Storage<List<TrackingStatus>>
) {

  /**
   * The list must be non-empty, since first() throws on an empty list; disconnect() therefore
   * needs mobilityTypes with at least one entry.
   */
  private fun disconnectFirst(
    sources: List<TransactionType>,
    callback: DisconnectSource.DisconnectCallback
  ) {
    val callbackWrapper = object : DisconnectSource.DisconnectCallback {
      override fun onError(throwable: Throwable) {
        mainThread.launch {
          callback.onError(throwable)
        }
      }

      override fun onSuccess(newSources: List<TrackingStatus>) {
        // Results from steps before the last are dropped here; only the final run reports its
        // sources to the caller.
        disconnectFirst(sources.drop(1), callback)
      }
    }

    DisconnectSource(
      callback = if (sources.size == 1)
        callback
      else
        callbackWrapper,
      transactionType = sources.first(),
      executor = executor,
      mainThread = mainThread,
      sourcesApi = sourcesApi,
      sourcesRepository = sourcesRepository
    ).perform()
  }

  fun disconnect() {
    disconnectFirst(mobilityTypes, callback)
  }
}

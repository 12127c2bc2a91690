/*
 * Handles disconnecting the tracking source for one transaction type, deciding from the cached
 * statuses whether to refetch. The work runs on the executor scope, and the callback is always
 * invoked on the main-thread scope. When statuses are fetched, they are written to storage before
 * being reported to onSuccess. Any failure goes to onError, including an empty cache or a missing
 * status for this type.
 */
package com.zenrania.changers.domain.usecase.settings

import com.zenrania.changers.domain.model.tracking.TrackingSource
import com.zenrania.changers.domain.model.tracking.TrackingStatus
import com.zenrania.changers.domain.model.tracking.TransactionType
import com.zenrania.changers.storage.Storage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class DisconnectSource(
        private val callback: DisconnectCallback,
        private val transactionType: TransactionType,
        private val executor: CoroutineScope,
        private val mainThread: CoroutineScope,
        private val sourcesApi: TrackingStatusSource,
        private val sourcesRepository: Storage<List<TrackingStatus>>) {

    interface DisconnectCallback {
        fun onError(error: Throwable)
        fun onSuccess(statuses: List<TrackingStatus>)
    }

    fun perform() {
        executor.launch {
            try {
                // The !! on this and the next line throws when storage holds nothing or has no
                // status for this type; the catch below turns that into onError.
                val currentSources = sourcesRepository.read()!!
                val status = currentSources.firstOrNull { it.activity == transactionType }!!
                // For a MANUAL source, the cached list is reported unchanged, and nothing is
                // fetched or written.
                if (isManual(status)) {
                    mainThread.launch { callback.onSuccess(currentSources) }
                    return@launch
                }

                // If another transaction type shares this source, for example GARMIN used for two
                // types, only the latest statuses for this type are fetched.
                if (containsMatchingSource(status, currentSources)) {
                    val newSources = sourcesApi.getLatestStatusesByType(transactionType)
                    sourcesRepository.write(newSources)
                    mainThread.launch { callback.onSuccess(newSources) }
                } else {
                    // Otherwise, the fetch call depends on the source, and any source not listed
                    // here falls back to the latest-by-type call.
                    val newSources = when(status.source) {
                        TrackingSource.FITBIT -> sourcesApi.getActiveStatuses()
                        TrackingSource.MISFIT -> sourcesApi.getAllStatuses()
                        TrackingSource.GARMIN -> sourcesApi.getStatusesByType(transactionType)
                        TrackingSource.RUNTASTIC -> sourcesApi.getCachedStatusesByType(transactionType)
                        else -> sourcesApi.getLatestStatusesByType(transactionType)
                    }
                    sourcesRepository.write(newSources)
                    mainThread.launch { callback.onSuccess(newSources) }
                }
            } catch (e: Throwable) {
                mainThread.launch { callback.onError(e) }
            }
        }
    }

    private fun isManual(status: TrackingStatus?) = status?.source == TrackingSource.MANUAL

    // True if the same source is also used for another transaction type.
    private fun containsMatchingSource(status: TrackingStatus, list: List<TrackingStatus>): Boolean {
        // The entry for this transaction type itself is skipped, so a list holding only that entry
        // gives false.
        return list.any { it.activity != transactionType && it.source == status.source }
    }
}

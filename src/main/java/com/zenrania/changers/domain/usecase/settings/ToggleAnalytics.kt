/*
 * Writes the analytics flag on the executor scope, then reports either the written value or the
 * thrown exception back on the main-thread scope through the ReadAnalytics callback.
 */
package com.zenrania.changers.domain.usecase.settings

import com.zenrania.changers.storage.Storage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ToggleAnalytics(
    private val callback: ReadAnalytics.AnalyticsCallback,
    private val executor: CoroutineScope,
    private val mainThread: CoroutineScope,
    private val repository: Storage<Boolean>,
    private val enabled: Boolean
) {

    fun perform() {
        executor.launch {
            try {
                repository.write(enabled)
                // The callback receives the value that was just written, not a value read back
                // from storage.
                mainThread.launch { callback.onSuccess(enabled) }
            } catch (e: Exception) {
                mainThread.launch { callback.onError(e) }
            }
        }
    }

}

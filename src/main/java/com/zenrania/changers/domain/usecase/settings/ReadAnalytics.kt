/*
 * Loads a stored Boolean flag on executor and delivers it to callback on mainThread, turning any
 * failure into onError.
 */
package com.zenrania.changers.domain.usecase.settings

import com.zenrania.changers.storage.Storage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ReadAnalytics(
    private val callback: AnalyticsCallback,
    private val executor: CoroutineScope,
    private val mainThread: CoroutineScope,
    private val repository: Storage<Boolean>
) {

    interface AnalyticsCallback {
        fun onSuccess(enabled: Boolean)
        fun onError(throwable: Throwable)
    }

    fun perform() {
        executor.launch {
            try {
                // The !! makes a null load throw, so a missing value is reported through onError
                // rather than onSuccess.
                val isEnabled = repository.load()!!
                mainThread.launch {
                    callback.onSuccess(isEnabled)
                }
            } catch (t: Throwable) {
                mainThread.launch {
                    callback.onError(t)
                }
            }
        }
    }
}

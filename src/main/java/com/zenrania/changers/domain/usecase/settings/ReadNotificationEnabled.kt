/*
 * Reads a stored boolean flag on the executor scope and delivers it on the mainThread scope,
 * calling onResult on success or onFailure when anything is thrown.
 */
package com.zenrania.changers.domain.usecase.settings

import com.zenrania.changers.storage.Storage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ReadNotificationEnabled(
    private val callback: NotificationCallback,
    private val executor: CoroutineScope,
    private val mainThread: CoroutineScope,
    private val notificationEnabledRepository: Storage<Boolean>
) {

    interface NotificationCallback {
        fun onFailure(throwable: Throwable)
        fun onResult(enabled: Boolean)
    }

    fun perform() {
        executor.launch {
            try {
                // The !! turns a null from load() into a NullPointerException, which the catch
                // below sends to onFailure instead of onResult.
                val isEnabled = notificationEnabledRepository.load()!!
                mainThread.launch {
                    callback.onResult(isEnabled)
                }
            } catch (throwable: Throwable) {
                mainThread.launch {
                    callback.onFailure(throwable)
                }
            }
        }
    }
}

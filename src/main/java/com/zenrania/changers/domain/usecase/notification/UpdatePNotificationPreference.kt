/*
 * Saves one NotificationPrefsResponse on the executor scope and reports the outcome through
 * UpdateCallback on the mainThread scope. perform returns as soon as the coroutine is launched.
 */
package com.zenrania.changers.domain.usecase.notification

import com.zenrania.changers.storage.Storage
import com.zenrania.changers.domain.model.notification.NotificationPrefsResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class UpdatePNotificationPreference(
    private val callback: UpdateCallback,
    private val executor: CoroutineScope,
    private val mainThread: CoroutineScope,
    private val repository: Storage<NotificationPrefsResponse>,
    private val push: NotificationPrefsResponse
) {

    interface UpdateCallback {
        fun onSuccess()

        fun onError(throwable: Throwable)
    }

    fun perform() {
        executor.launch {
            try {
                // If the write or the read after it throws an Exception, onSuccess is skipped and
                // onError receives it. The value returned by the read is discarded.
                repository.write(push)
                // read back after saving
                repository.read()

                mainThread.launch {
                    callback.onSuccess()
                }
            } catch (throwable: Exception) {
                throwable.printStackTrace()
                mainThread.launch {
                    callback.onError(throwable)
                }
            }
        }
    }
}

/*
 * Runs one mark-all-as-seen request on the background scope and reports the result through the
 * callback on the foreground scope. Each call to perform launches its own separate request.
 */
package com.zenrania.changers.domain.usecase.notification

import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class MarkAllNotificationsAsSeen(
    private val callback: Callback,
    private val backgroundScope: CoroutineScope,
    private val foregroundScope: CoroutineScope,
    private val webApi: WebApi
) {

    fun perform() {
        backgroundScope.launch {
            try {
                webApi.markAllAsSeen()

                foregroundScope.launch {
                    callback.onSuccess()
                }
            } catch (error: Throwable) {
                foregroundScope.launch {
                    callback.onError(error)
                }
            }
        }
    }

    interface Callback {
        fun onSuccess()
        fun onError(error: Throwable)
    }

    interface WebApi {
        @Throws(IOException::class)
        fun markAllAsSeen()
    }

}

/*
 * Sends every given prompt to the web API on the background scope without filtering. The same list
 * then goes to onSuccess, or with the thrown error to onError, on the foreground scope.
 */
package com.zenrania.changers.domain.usecase.notification

import com.zenrania.changers.domain.model.notification.UserPrompts
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class MarkPromptAsRead(
    private val callback: Callback,
    private val backgroundScope: CoroutineScope,
    private val foregroundScope: CoroutineScope,
    private val notifications: List<UserPrompts>,
    private val webApi: WebApi
) {

    fun perform() {
        backgroundScope.launch {
            try {

                // Unlike MarkNotificationsAsRead, no read check is made here, so the list is sent
                // exactly as passed in, even when it is empty.
                webApi.markAsRead(notifications)

                foregroundScope.launch {
                    callback.onSuccess(notifications)
                }
            } catch (error: Throwable) {
                // Any Throwable, not only the declared IOException, ends up here, and the callback
                // still gets the original prompts list.
                foregroundScope.launch {
                    callback.onError(notifications, error)
                }
            }
        }
    }

    interface Callback {
        fun onSuccess(notifications: List<UserPrompts>)
        fun onError(notifications: List<UserPrompts>, error: Throwable)
    }

    interface WebApi {
        @Throws(IOException::class)
        fun markAsRead(notifications: List<UserPrompts>)
    }

}

/*
 * Sends only the notifications not yet marked read to the web API on the background scope. The
 * full original list is then handed back through the callback on the foreground scope, whether the
 * call succeeded or failed.
 */
package com.zenrania.changers.domain.usecase.notification

import com.zenrania.changers.domain.model.notification.Notification
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class MarkNotificationsAsRead(
    private val callback: Callback,
    private val backgroundScope: CoroutineScope,
    private val foregroundScope: CoroutineScope,
    private val notifications: List<Notification>,
    private val webApi: WebApi
) {

    fun perform() {
        backgroundScope.launch {
            try {
                // A null read value counts as unread, so read values true, false and null send the
                // last two; an all-read list still calls markAsRead with an empty list.
                val unreadNotifications = notifications.filter { it.read != true }
                webApi.markAsRead(unreadNotifications)

                foregroundScope.launch {
                    // The callback receives the whole input list, not the filtered subset.
                    callback.onSuccess(notifications)
                }
            } catch (error: Throwable) {
                foregroundScope.launch {
                    callback.onError(notifications, error)
                }
            }
        }
    }

    interface Callback {
        fun onSuccess(notifications: List<Notification>)
        fun onError(notifications: List<Notification>, error: Throwable)
    }

    interface WebApi {
        @Throws(IOException::class)
        fun markAsRead(notifications: List<Notification>)
    }

}

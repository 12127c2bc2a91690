/*
 * Supplies the foreground notification's id and makes sure its channel exists first, so callers
 * post on a channel that is already created.
 */
package de.solvaren.tracker.injection.system

import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build

/** The foreground notification's id, and its channel on Android 8+. */
class NotificationSink(
    private val notificationManager: NotificationManager,
    private val timeSource: TimeSource
) {
    fun notificationId(): Int {
        // Channels exist only from Android 8; the null check creates the channel once and leaves
        // an existing one untouched.
        if (timeSource.sdkVersion >= Build.VERSION_CODES.O &&
            notificationManager.getNotificationChannel(CHANNEL_ID) == null
        ) {
            notificationManager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, "Tracking", NotificationManager.IMPORTANCE_LOW)
            )
        }
        return NOTIFICATION_ID
    }

    companion object {
        const val CHANNEL_ID = "de.solvaren.tracker.state"
        private const val NOTIFICATION_ID = 0x7ac
    }
}

/*
 * A bound Android service that lets the notification layer move the process into the foreground
 * and back out. Clients bind and get a LocalBinder whose notificationController returns the
 * service itself, so show and cancel act on it directly. The tracker component fills its injected
 * fields in onCreate, which Android calls before onBind.
 */
package de.solvaren.tracker.internal.services.state

import android.app.Notification
import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import de.solvaren.tracker.core.data.events.EventStore
import de.solvaren.tracker.foreground.NotificationComponent
import de.solvaren.tracker.foreground.NotificationController
import de.solvaren.tracker.injection.TrackerHolder
import de.solvaren.tracker.injection.system.NotificationSink
import javax.inject.Inject

class StateForegroundService : Service(), NotificationController {

    @Inject
    lateinit var notificationServiceManager: NotificationSink

    @Inject
    lateinit var timeController: EventStore

    private val binder = LocalBinder()

    private val notificationId: Int
        get() = notificationServiceManager.notificationId()

    private val currentTime: Long
        get() = timeController.currentTimeMillis()

    override fun show(notification: Notification) {
        // Stamps the notification with the event store's clock before startForeground posts it
        // under the sink's id.
        notification.`when` = currentTime
        startForeground(notificationId, notification)
    }

    override fun onBind(intent: Intent): IBinder {
        return binder
    }

    override fun onCreate() {
        super.onCreate()
        TrackerHolder.getTracker().injectStateForegroundService(this)
    }

    override fun cancel() {
        stopForeground(true)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // START_NOT_STICKY means the system does not recreate this service on its own after
        // killing the process.
        return START_NOT_STICKY
    }

    inner class LocalBinder: Binder(), NotificationComponent {
        override fun notificationController(): NotificationController {
            return this@StateForegroundService
        }

    }
}

/*
 * Binds the application to a foreground service and, while bound, shows the notification from
 * settings and holds a wake lock through AppStorage. bind() records the wake lock settings, the
 * connection callbacks either show the notification and acquire the lock or undo both, and
 * unbind() releases the lock, cancels the notification and unbinds; isBound is shared by all
 * three.
 */
package de.solvaren.tracker.foreground

import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import de.solvaren.tracker.Settings
import de.solvaren.tracker.injection.system.AppStorage
import de.solvaren.tracker.injection.system.WakeLockSettings
import javax.inject.Inject

class ForegroundServiceBinding @Inject constructor(
    private val application: Application,
    private val settings: Settings,
    private val wakeLockManager: AppStorage
) {
    private var notificationBinder: NotificationController? = null
    private var wakeLockSettings: WakeLockSettings? = null
    private var isBound = false
    private val connection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            // A binder that is not a NotificationComponent throws IllegalStateException.
            val binder = service as? NotificationComponent
                ?: error("Invalid ForegroundServiceBinder.")

            notificationBinder = binder.notificationController()?.apply {
                show(settings.notification)
            }

            isBound = true

            wakeLockManager.acquire(wakeLockSettings ?: error("Invalid WakeLock settings."))
        }

        override fun onServiceDisconnected(className: ComponentName) {
            wakeLockManager.release()

            isBound = false
            notificationBinder?.cancel()
            notificationBinder = null
        }
    }

    fun bind(serviceIntent: Intent, wakeLockSettings: WakeLockSettings) {
        // Stored before the bound check, so the next onServiceConnected acquires with the latest
        // settings.
        this.wakeLockSettings = wakeLockSettings
        if (isBound) return
        isBound = application.bindService(
            serviceIntent,
            connection,
            Context.BIND_AUTO_CREATE
        )
    }

    fun unbind() {
        // Released before the bound check, so the release also runs when nothing is bound.
        wakeLockManager.release()

        if (!isBound) return

        isBound = false
        notificationBinder?.cancel()
        notificationBinder = null

        application.unbindService(connection)
    }
}

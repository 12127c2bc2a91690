package de.solvaren.tracker.injection.system

import android.os.PowerManager

/** Holds the partial wake lock while the foreground service is bound. */
class AppStorage(private val powerManager: PowerManager) {
    private var wakeLock: PowerManager.WakeLock? = null

    fun acquire(settings: WakeLockSettings) {
        release()
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, settings.tag).apply {
            acquire(settings.timeout)
        }
    }

    fun release() {
        wakeLock?.let { if (it.isHeld) it.release() }
        wakeLock = null
    }
}

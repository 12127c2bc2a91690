package de.solvaren.tracker.core.config.timer

import android.os.SystemClock

/** The device clocks: wall time and time since boot. */
open class AndroidClock {
    open fun currentTimeMillis(): Long = System.currentTimeMillis()
    open fun elapsedRealtime(): Long = SystemClock.elapsedRealtime()

    companion object {
        private val instance = AndroidClock()

        @JvmStatic
        fun getInstance(): AndroidClock = instance
    }
}

/*
 * Reports the two battery restrictions the system can place on the app, each as a true/false
 * reading.
 */
package de.solvaren.tracker.injection.system

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.PowerManager

/** Whether the system may restrict the app in the background. */
class BatterySettingsManager(
    private val application: Application,
    private val powerManager: PowerManager,
    private val timeSource: TimeSource
) {
    /**
     * True while the app is not on the battery-optimization whitelist.
     */
    fun isBatteryOptimizationEnabled(): Boolean =
        !powerManager.isIgnoringBatteryOptimizations(application.packageName)

    fun isBackgroundUsageUnrestricted(): Boolean {
        // ActivityManager.isBackgroundRestricted exists only from Android 9 on, so earlier
        // versions count as unrestricted.
        if (timeSource.sdkVersion < Build.VERSION_CODES.P) return true
        val activityManager = application.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        return !activityManager.isBackgroundRestricted
    }
}

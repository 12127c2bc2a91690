/*
 * Builds the user-agent string from the package name, its version name, and the device's Android
 * release and model.
 */
package de.solvaren.tracker.internal.commons.identity

import android.app.Application
import android.content.pm.PackageManager
import android.os.Build
import de.solvaren.tracker.core.data.monitor.BatteryMonitor

/** "<package>/<version> (Android <release>; <model>)". */
class DefaultIdProvider(
    private val application: Application,
    private val packageManager: PackageManager,
    private val session: BatteryMonitor,
    private val deviceIdentity: DeviceIdentity
) : IdProvider {
    override fun userAgent(): String {
        // A missing package or a null versionName both end as "0", e.g. "a.b/0 (Android 14; X1)".
        val version = try {
            packageManager.getPackageInfo(application.packageName, 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
        return "${application.packageName}/${version ?: "0"} (Android ${Build.VERSION.RELEASE}; ${Build.MODEL})"
    }
}

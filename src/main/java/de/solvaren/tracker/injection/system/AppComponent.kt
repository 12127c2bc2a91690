/*
 * Answers whether the location and activity-recognition permissions are granted, adjusting to the
 * platform version that the injected TimeSource reports.
 */
package de.solvaren.tracker.injection.system

import android.Manifest
import android.app.Application
import android.content.pm.PackageManager
import android.os.Build

/** Checks the permissions tracking needs. */
class AppComponent(private val application: Application, private val timeSource: TimeSource) {

    fun hasLocationPermission(): Boolean {
        val fine = granted(Manifest.permission.ACCESS_FINE_LOCATION)
        // Below Android 10 there is no separate background-location permission, so fine location
        // alone decides; from Android 10 on, both are needed.
        if (timeSource.sdkVersion < Build.VERSION_CODES.Q) return fine
        return fine && granted(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
    }

    fun hasActivityRecognitionPermission(): Boolean {
        if (timeSource.sdkVersion < Build.VERSION_CODES.Q) return true
        return granted(Manifest.permission.ACTIVITY_RECOGNITION)
    }

    private fun granted(permission: String): Boolean =
        application.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
}

/*
 * Tells whether any configured location provider is on.
 */
package de.solvaren.tracker.injection.system

import android.location.LocationManager

class LocationServiceManager(
    private val locationManager: LocationManager,
    private val locationConfig: LocationConfig
) {
    /**
     * GPS off but network on still counts as enabled.
     */
    fun isLocationServiceEnabled(): Boolean =
        locationConfig.providers.any { locationManager.isProviderEnabled(it) }
}

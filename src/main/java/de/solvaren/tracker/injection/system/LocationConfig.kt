package de.solvaren.tracker.injection.system

import android.location.LocationManager

/** The tracker's fixed tuning: location rates, module fill levels and spacings, activity timeout. */
object LocationConfig {
    const val LOCATION_FREQUENCY_MS = 5_000L

    /** Acceleration samples per second, and the seconds each sample window spans. */
    const val frequency = 5
    const val samplingFrequency = 10

    /** Wake-up module: signals kept, and ms between two signals. */
    const val locationSamplerMaxFillLevel = 10
    const val locationSamplerSpacing = 60_000L

    /** Sleep module: waypoints compared, and metres they may spread over while standing still. */
    const val motionSamplerMaxFillLevel = 12
    const val motionSamplerSpacing = 50.0

    /** The providers whose state counts as "location service on". */
    val providers = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)

    object settings {
        /** How long a moving activity must last before the wake-up module is told. */
        fun activityTimeout(): Long = 60_000L
    }
}

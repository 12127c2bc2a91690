package com.zenrania.changers.shared.identity

import android.content.Context
import android.content.pm.PackageManager

/**
 * Whether the device has a step-counter sensor, asked under the names its callers use.
 */
object FeatureSupport {
    @JvmStatic
    fun getInstance(): FeatureSupport = this

    fun isStepCounterSupported(context: Context): Boolean =
        context.packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER)

    fun isSupported(context: Context): Boolean = isStepCounterSupported(context)

    fun isAvailable(context: Context): Boolean = isStepCounterSupported(context)
}

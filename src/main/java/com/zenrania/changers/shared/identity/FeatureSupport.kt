package com.zenrania.changers.shared.identity

import android.content.Context
import android.content.pm.PackageManager

/** What the device supports: the step counter needs the hardware step-counter sensor. */
object FeatureSupport {
    fun isStepCounterSupported(context: Context): Boolean =
        context.packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER)
}

package de.solvaren.tracker.injection.system

import android.os.Build

/** The platform version the tracker runs on. */
open class TimeSource {
    open val sdkVersion: Int get() = Build.VERSION.SDK_INT
}

package de.solvaren.tracker.common.event

import com.google.android.gms.location.ActivityTransitionResult

/** Posted on the bus by ActivityTransitionReceiver with the result the system delivered. */
class ActivityResultEvent(private val result: ActivityTransitionResult) {
    fun transitionResult(): ActivityTransitionResult = result
}

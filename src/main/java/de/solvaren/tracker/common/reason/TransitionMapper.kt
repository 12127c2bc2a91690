/*
 * Turns the integer codes from Play services activity recognition into the SDK's Activity and
 * Transition enums.
 */
package de.solvaren.tracker.common.reason

import com.google.android.gms.location.ActivityTransition
import com.google.android.gms.location.DetectedActivity
import de.solvaren.tracker.internal.core.events.batch.AndroidActivityTransition.Activity
import de.solvaren.tracker.internal.core.events.batch.AndroidActivityTransition.Transition

/** Play services' activity and transition codes to the SDK's own. */
object TransitionMapper {
    /**
     * Any type not listed here, such as ON_FOOT or TILTING, becomes UNKNOWN.
     */
    fun toActivity(activityType: Int): Activity = when (activityType) {
        DetectedActivity.WALKING -> Activity.WALKING
        DetectedActivity.RUNNING -> Activity.RUNNING
        DetectedActivity.ON_BICYCLE -> Activity.ON_BICYCLE
        DetectedActivity.IN_VEHICLE -> Activity.IN_VEHICLE
        DetectedActivity.STILL -> Activity.STILL
        else -> Activity.UNKNOWN
    }

    /**
     * Every code other than ACTIVITY_TRANSITION_ENTER, including unexpected ones, maps to EXIT.
     */
    fun toTransition(transitionType: Int): Transition =
        if (transitionType == ActivityTransition.ACTIVITY_TRANSITION_ENTER) Transition.ENTER else Transition.EXIT
}

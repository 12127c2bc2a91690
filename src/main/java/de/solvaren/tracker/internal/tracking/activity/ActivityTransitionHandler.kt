package de.solvaren.tracker.internal.tracking.activity

import android.content.Intent
import com.google.android.gms.location.ActivityTransitionResult
import de.solvaren.tracker.common.event.ActivityResultEvent

/** Reads the activity transition result the system delivered; null when the intent has none. */
class ActivityTransitionHandler {
    fun handle(intent: Intent): ActivityResultEvent? {
        if (!ActivityTransitionResult.hasResult(intent)) return null
        val result = ActivityTransitionResult.extractResult(intent) ?: return null
        return ActivityResultEvent(result)
    }
}

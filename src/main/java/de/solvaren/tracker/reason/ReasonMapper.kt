/*
 * Converts an internal tracking-toggle reason into the public Reason enum.
 */
package de.solvaren.tracker.reason

import de.solvaren.tracker.Reason
import de.solvaren.tracker.internal.core.events.batch.ToggleTracking

/**
 * FORCE and UNKNOWN both map to RESTART, so callers cannot tell them apart.
 */
internal fun ToggleTracking.Reason.toReason() = when (this) {
	ToggleTracking.Reason.FORCE -> Reason.RESTART
	ToggleTracking.Reason.LOCATION_SERVICE -> Reason.LOCATION_SERVICE
	ToggleTracking.Reason.PERMISSION -> Reason.PERMISSION
	ToggleTracking.Reason.UNKNOWN -> Reason.RESTART
}

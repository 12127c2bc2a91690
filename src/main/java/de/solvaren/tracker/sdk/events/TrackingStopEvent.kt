/*
 * Immutable Event value carrying one Reason, equal when the reasons match.
 */
package de.solvaren.tracker.sdk.events

import de.solvaren.tracker.Event
import de.solvaren.tracker.Reason

data class TrackingStopEvent(val reason: Reason) : Event

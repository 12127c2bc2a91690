/*
 * Immutable Event value carrying one Reason, equal when the reasons are equal.
 */
package de.solvaren.tracker.sdk.events

import de.solvaren.tracker.Event
import de.solvaren.tracker.Reason

data class TrackingStartEvent(val reason: Reason) : Event

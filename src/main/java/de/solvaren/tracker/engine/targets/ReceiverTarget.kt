/*
 * Pairs a BaseEvent type with a timestamp; equality compares both.
 */
package de.solvaren.tracker.engine.targets

import de.solvaren.tracker.internal.core.events.BaseEvent

data class ReceiverTarget(val type: BaseEvent.Type, val timestamp: Long)

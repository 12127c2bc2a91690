/*
 * Wraps one BaseEvent so that it can be handed to an EventMessageListener.
 */
package de.solvaren.tracker.common.module.messaging

import de.solvaren.tracker.internal.core.events.BaseEvent

class EventMessage(private val event: BaseEvent) {
    fun event(): BaseEvent = event
}

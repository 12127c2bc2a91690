/*
 * Listens for event messages and passes each one, except acceleration events, to the injector as a
 * ReceiverTarget carrying the event type and its tracked time in milliseconds.
 */
package de.solvaren.tracker.internal.receivers

import de.solvaren.tracker.common.module.messaging.EventMessage
import de.solvaren.tracker.common.module.messaging.EventMessageListener
import de.solvaren.tracker.engine.targets.ReceiverTarget
import de.solvaren.tracker.internal.core.events.BaseEvent

class EventForwarder(private val eventListener: ReceiverInjector) :
    EventMessageListener {
    override fun onMessage(message: EventMessage) {
        val event = message.event()

        if (event.type == BaseEvent.Type.Acceleration) {
            return
        }

        val target = ReceiverTarget(event.type, event.trackedAtMs)

        eventListener.inject(target)
    }
}

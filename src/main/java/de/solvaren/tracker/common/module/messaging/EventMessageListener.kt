/*
 * Receives each EventMessage it is given, one call per message.
 */
package de.solvaren.tracker.common.module.messaging

interface EventMessageListener {
    fun onMessage(message: EventMessage)
}

package de.solvaren.tracker.modules.events

import de.solvaren.tracker.TransmissionEvent

/** Carries an upload outcome over the event bus to the app's callback. */
data class TransmissionEventMessage(val event: TransmissionEvent)

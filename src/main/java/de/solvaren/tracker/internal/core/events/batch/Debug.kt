package de.solvaren.tracker.internal.core.events.batch

import de.solvaren.tracker.internal.core.events.BatchEvent
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A log line (EventLogger); its topic goes out as "topic", since "type" names the event class. */
@Serializable
@SerialName("debug")
data class Debug(
    override val timestamp: Long,
    @SerialName("topic") val type: String,
    val message: String
) : BatchEvent

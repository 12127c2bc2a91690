package de.solvaren.tracker.internal.network

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/** One upload: the batch id and when it was made, the time of sending, and the events. */
@Serializable
data class EventBatch(
    val id: String,
    val createdAt: Long,
    val currentTimestamp: Long,
    val events: List<JsonElement>
)

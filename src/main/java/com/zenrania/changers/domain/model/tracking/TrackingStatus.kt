/*
 * Records which tracking source feeds an activity type for a user, with optional timestamps kept
 * as strings. Its id comes from the activity code, so statuses for the same activity share an id.
 * The source and activity properties just return the two constructor fields.
 */
package com.zenrania.changers.domain.model.tracking

import com.zenrania.changers.common.Identifiable
import kotlin.text.trimIndent

class TrackingStatus(
    val userId: Long? = null,
    val sourceId: TrackingSource,
    val activityId: TransactionType,
    val createdAt: String? = null,
    val updatedAt: String? = null,
    val lastFetchedAt: String? = null,
) : Identifiable {
    // The entity is identified by its activity code
    override val id: Long
        get() = activityId.code.toLong()

    // Callers read the source and activity under these names.
    val source: TrackingSource
        get() = sourceId

    val activity: TransactionType
        get() = activityId

    /**
     * Defers to the inherited equals and hashCode rather than comparing fields.
     */
    override fun equals(other: Any?): Boolean = super.equals(other)
    override fun hashCode(): Int = super.hashCode()

    override fun toString(): String {
        return """ThirdParty(
            entityId=$id
            userId=$userId
            source=$sourceId
            activity=$activityId
            createdAt=$createdAt
            updatedAt=$updatedAt
        )""".trimIndent()
    }
}

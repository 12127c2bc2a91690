/*
 * Keeps each activity's TrackingStatus in the entity store, using the document layout that
 * setEntity and toEntity share. The keys below are the only contract between the two, so renaming
 * one orphans values already stored.
 */
package com.zenrania.changers.data.couchbase

import com.zenrania.changers.domain.model.tracking.TrackingSource
import com.zenrania.changers.domain.model.tracking.TrackingStatus
import com.zenrania.changers.domain.model.tracking.TransactionType
import com.couchbase.lite.Database
import com.couchbase.lite.Document
import com.couchbase.lite.MutableDocument

/**
 * Caches the tracking status of each activity type; an entity's id is its activity's code, so
 * there is one document per activity.
 */
class TrackingStatusRepository(database: Database) : CouchbaseEntityStore<TrackingStatus>(database) {

    override fun getEntityType(): String = "TrackingStatus"

    /**
     * Converts the code to the Long id that is stored as entity_id, so code 4 looks up entity_id
     * 4.
     */
    fun findByTransactionTypeCode(code: Int): TrackingStatus? = findById(code.toLong())

    override fun MutableDocument.setEntity(entity: TrackingStatus): MutableDocument {
        // Nullable fields are written only when set. Because save reuses the stored document, a
        // null userId or timestamp keeps whatever an earlier save wrote there.
        entity.userId?.let { setLong(USER_ID, it) }
        setInt(SOURCE_ID, entity.sourceId.code)
        setInt(ACTIVITY_ID, entity.activityId.code)
        entity.createdAt?.let { setString(CREATED_AT, it) }
        entity.updatedAt?.let { setString(UPDATED_AT, it) }
        entity.lastFetchedAt?.let { setString(LAST_FETCHED_AT, it) }
        return this
    }

    /**
     * An ACTIVITY_ID code that TransactionType.fromCode does not know makes the !! throw. USER_ID
     * is read through getOptional, so an absent value gives null rather than 0.
     */
    override fun Document.toEntity(): TrackingStatus = TrackingStatus(
        userId = getOptional(USER_ID, this::getLong),
        sourceId = TrackingSource.fromCode(getInt(SOURCE_ID)),
        activityId = TransactionType.fromCode(getInt(ACTIVITY_ID))!!,
        createdAt = getString(CREATED_AT),
        updatedAt = getString(UPDATED_AT),
        lastFetchedAt = getString(LAST_FETCHED_AT),
    )

    private companion object {
        const val USER_ID = "USER_ID"
        const val SOURCE_ID = "SOURCE_ID"
        const val ACTIVITY_ID = "ACTIVITY_ID"
        const val CREATED_AT = "CREATED_AT"
        const val UPDATED_AT = "UPDATED_AT"
        const val LAST_FETCHED_AT = "LAST_FETCHED_AT"
    }
}

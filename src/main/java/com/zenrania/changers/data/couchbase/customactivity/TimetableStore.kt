/*
 * Stores long values under caller-chosen keys in a Couchbase Lite document marked with a fixed
 * type and entity id 1. Both readLong and writeLong find that document by query and create it if
 * none exists, so either call may save a new document. deleteAll removes every document of that
 * type, and the next read or write then creates a fresh one.
 */
package com.zenrania.changers.data.couchbase.customactivity

import com.couchbase.lite.ConcurrencyControl
import com.couchbase.lite.DataSource
import com.couchbase.lite.Database
import com.couchbase.lite.Expression
import com.couchbase.lite.Meta
import com.couchbase.lite.MutableDocument
import com.couchbase.lite.QueryBuilder
import com.couchbase.lite.Result
import com.couchbase.lite.SelectResult

internal class TimetableStore(private val database: Database) {

    companion object {
        private const val ENTITY_ID = 1L
        private const val FIELD_ENTITY_ID = "entity_id"
        private const val FIELD_TYPE = "type"
        private const val TYPE = "CustomActivityTimetable"
    }

    /**
     * Sets only the two marker fields, so findDocumentId matches this document from then on, and
     * returns the id the database generated.
     */
    private fun createDocument(): String {
        val document = MutableDocument().apply {
            setLong(FIELD_ENTITY_ID, ENTITY_ID)
            setString(FIELD_TYPE, TYPE)
        }
        database.save(document)
        return document.id
    }

    private fun getOrCreateDocumentId(): String {
        // Looking up before creating keeps repeated calls from adding another timetable document
        // each time.
        return (findDocumentId() ?: createDocument())
    }

    /**
     * Matches on type alone, so it also returns documents of this type with any other entity_id.
     */
    private fun queryDocumentIds(): List<Result> {
        return QueryBuilder.select(SelectResult.expression(Meta.id))
            .from(DataSource.database(database))
            .where(
                Expression.property(FIELD_TYPE).equalTo(Expression.string(TYPE))
            )
            .execute()
            .allResults()
            ?: listOf()
    }

    private fun findDocumentId(): String? {
        return QueryBuilder.select(SelectResult.expression(Meta.id))
            .from(DataSource.database(database))
            .where(
                Expression.property(FIELD_TYPE)
                    .equalTo(Expression.string(TYPE))
                    .and(
                        Expression.property(FIELD_ENTITY_ID).equalTo(Expression.longValue(ENTITY_ID))
                    )
            )
            .execute()
            .allResults()
            .asSequence()
            .mapNotNull { result: Result? -> result?.getString(0) }
            .firstOrNull()
    }

    fun deleteAll() {
        queryDocumentIds().forEach {
            // Column 0 holds the document id selected through Meta.id.
            database.delete(database.getDocument(it.getString(0)))
        }
    }

    // Returns 0 when the timetable document has no value for the key.
    fun readLong(key: String): Long {
        // Reading from an empty database still creates and saves the timetable document.
        return database.getDocument(getOrCreateDocumentId())?.let {
            if (it.contains(key)) {
                it.getLong(key)
            } else {
                0L
            }
        } ?: 0L
    }

    fun writeLong(key: String, value: Long) {
        database.getDocument(getOrCreateDocumentId())
            .toMutable()
            .let {
                it.setLong(key, value)
                // LAST_WRITE_WINS makes this save replace any concurrent revision of the document
                // instead of reporting a conflict.
                database.save(it, ConcurrencyControl.LAST_WRITE_WINS)
            }
    }
}

package com.zenrania.changers.data.couchbase

import com.couchbase.lite.ConcurrencyControl
import com.couchbase.lite.CouchbaseLiteException
import com.couchbase.lite.DataSource
import com.couchbase.lite.Database
import com.couchbase.lite.Expression
import com.couchbase.lite.Meta
import com.couchbase.lite.MutableDocument
import com.couchbase.lite.QueryBuilder
import com.couchbase.lite.Result
import com.couchbase.lite.SelectResult

/**
 * Same layout as the failure store, but the documents are tagged type "LastSyncTimeTable" with
 * entity_id 1. The document is created on the first read or write.
 */
class LastSyncTimeStore(
    private val database: Database
) {
    // A single Document will hold all our values
    private val entityId = 1L

    // Helper to get the document ID (or create one if it doesn't exist)
    private fun findOrCreateDocumentId(): String {
        // Lookup and insert are separate steps. If several matching documents exist, the first id
        // the query returns is used.
        return findDocumentId() ?: insertNewDocument()
    }

    // --------------------------------------------------------------------- //
    // DAO methods
    // --------------------------------------------------------------------- //

    /**
     * SELECT _id FROM database WHERE type = "LastSyncTimeTable"
     */
    @Throws(CouchbaseLiteException::class)
    private fun queryAllResults(): List<Result> {
        val allResults = QueryBuilder.select(
            SelectResult.expression(Meta.id),
        )
            .from(DataSource.database(database))
            .where(
                Expression.property("type").equalTo(Expression.string("LastSyncTimeTable"))
            )
            .execute()
            .allResults()
        // Returned as given, with no null-to-empty step.
        return allResults
    }

    /**
     * SELECT _id FROM database
     * WHERE type = "LastSyncTimeTable" AND entity_id = 1
     */
    private fun findDocumentId(): String? {
        // This query also searches by the 'entity_id'
        val results = QueryBuilder.select(
            SelectResult.expression(Meta.id),
        )
            .from(DataSource.database(database))
            .where(
                Expression.property("type").equalTo(Expression.string("LastSyncTimeTable"))
                    .and(Expression.property("entity_id").equalTo(Expression.longValue(entityId)))
            )
            .execute().allResults()

        // Find the first row with a non-null string at index 0
        return results.asSequence().mapNotNull { row ->
            row?.getString(0)
        }.firstOrNull()
    }

    /**
     * DELETE FROM database WHERE type = "LastSyncTimeTable"
     */
    fun clearAll() {
        // Removes every document of this type, duplicates included. Afterwards every key reads as
        // 0 until set again.
        queryAllResults().forEach {
            database.delete(
                database.getDocument(it.getString(0))
            )
        }
    }

    // --------------------------------------------------------------------- //
    // The single document approach. This is the "row" in our "table".
    // --------------------------------------------------------------------- //

    private fun insertNewDocument(): String {
        // findDocumentId matches on entity_id and type, so both must be set before saving.
        val doc = MutableDocument()
        doc.setLong("entity_id", entityId)
        doc.setString("type", "LastSyncTimeTable")
        database.save(doc)
        return doc.id
    }

    /**
     * Get a value from the single "LastSyncTimeTable" document.
     */
    fun getValue(key: String): Long {
        // Reading also creates the document when none exists.
        val docId = findOrCreateDocumentId()
        val document = database.getDocument(docId)
        // A key that was never set yields 0L, the same as a stored 0.
        return if (document != null && document.contains(key)) {
            document.getLong(key)
        } else {
            0L
        }
    }

    /**
     * Set a value on the single "LastSyncTimeTable" document.
     */
    fun setValue(key: String, value: Long) {
        // LAST_WRITE_WINS lets this save replace a concurrent change instead of failing.
        val docId = findOrCreateDocumentId()
        // Get a mutable copy of the document to modify it
        val mutableDoc = database.getDocument(docId).toMutable()

        // Set the value
        mutableDoc.setLong(key, value)
        // Save the document back
        database.save(mutableDoc, ConcurrencyControl.LAST_WRITE_WINS)
    }

    companion object
}

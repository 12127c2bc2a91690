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
 * Keeps named Long values as properties of one document tagged type "LastFailureTimeTable" and
 * entity_id 1. The document is created on the first read or write.
 */
class LastFailureTimeStore(
    private val database: Database
) {
    // A single Document will hold all our values
    private val entityId = 1L

    // Helper to get the document ID (or create one if it doesn't exist)
    @Throws(CouchbaseLiteException::class)
    private fun findOrCreateDocumentId(): String {
        // Lookup and insert are separate steps. If several matching documents exist, the first id
        // the query returns is used.
        return findDocumentId() ?: insertNewDocument()
    }

    // --------------------------------------------------------------------- //
    // DAO methods
    // --------------------------------------------------------------------- //
    /**
     * SELECT _id FROM database WHERE type = "LastFailureTimeTable"
     */
    @Throws(CouchbaseLiteException::class)
    private fun queryAllResults(): List<Result> {
        val allResults = QueryBuilder.select(
            SelectResult.expression(Meta.id),
        )
            .from(DataSource.database(database))
            .where(
                Expression.property("type").equalTo(Expression.string("LastFailureTimeTable"))
            )
            .execute()
            .allResults()
        // allResults comes from Java, so a null list is turned into an empty one and clearAll then
        // deletes nothing.
        return allResults ?: emptyList()
    }

    /**
     * SELECT _id FROM database
     * WHERE type = "LastFailureTimeTable" AND entity_id = 1
     */
    @Throws(CouchbaseLiteException::class)
    private fun findDocumentId(): String? {
        // This query also searches by the 'entity_id'
        val results = QueryBuilder.select(
            SelectResult.expression(Meta.id),
        )
            .from(DataSource.database(database))
            .where(
                Expression.property("type").equalTo(Expression.string("LastFailureTimeTable"))
                    .and(Expression.property("entity_id").equalTo(Expression.longValue(entityId)))
            )
            .execute().allResults()

        // Find the first row with a non-null string at index 0
        return results.asSequence().mapNotNull { row ->
            row?.getString(0)
        }.firstOrNull()
    }

    /**
     * DELETE FROM database WHERE type = "LastFailureTimeTable"
     */
    fun clearAll() {
        // Removes every document of this type, duplicates included. The next getValue or setValue
        // creates a fresh one, so every key reads as 0 again.
        queryAllResults().forEach {
            database.delete(
                database.getDocument(it.getString(0))
            )
        }
    }

    // --------------------------------------------------------------------- //
    // The single document approach. This is the "row" in our "table".
    // --------------------------------------------------------------------- //

    @Throws(CouchbaseLiteException::class)
    private fun insertNewDocument(): String {
        // findDocumentId matches on entity_id and type, so both must be set before saving or the
        // document is never found again.
        val doc = MutableDocument()
        doc.setLong("entity_id", entityId)
        doc.setString("type", "LastFailureTimeTable")
        database.save(doc)
        return doc.id
    }

    /**
     * Get a value from the single "LastFailureTimeTable" document.
     */
    @Throws(CouchbaseLiteException::class)
    fun getValue(key: String): Long {
        // Reading also creates the document when none exists, so getValue can write to the
        // database.
        val docId = findOrCreateDocumentId()
        val document = database.getDocument(docId)
        // A key that was never set yields 0L, so callers cannot tell an unset key from a stored 0.
        return if (document != null && document.contains(key)) {
            document.getLong(key)
        } else {
            0L
        }
    }

    /**
     * Set a value on the single "LastFailureTimeTable" document.
     */
    fun setValue(key: String, value: Long) {
        // LAST_WRITE_WINS lets this save replace a concurrent change to the same document instead
        // of failing with a conflict.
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

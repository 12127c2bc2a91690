/*
 * Singleton LongStore that forwards each put and get of a long, keyed by entity name, to the
 * LastFailureTimeStore held in database, which must be assigned before either call.
 */
package com.zenrania.changers.data.couchbase

import com.zenrania.changers.storage.LongStore
import com.couchbase.lite.CouchbaseLiteException

object SequenceStoreImpl : LongStore {
    val instance: SequenceStoreImpl get() = this


    lateinit var database: LastFailureTimeStore

    override fun put(entityName: String, value: Long) {
        database.setValue(entityName, value)
    }

    @Throws(CouchbaseLiteException::class)
    override fun get(entityName: String): Long {
        return database.getValue(entityName)
    }
}

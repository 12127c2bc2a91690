/*
 * Implements LongStore by reading and writing named long values through a TimetableStore backed by
 * App.couchbase.
 */
package com.zenrania.changers.service.sync

import com.zenrania.changers.app.App
import com.zenrania.changers.storage.LongStore
import com.zenrania.changers.data.couchbase.customactivity.TimetableStore
import com.couchbase.lite.CouchbaseLiteException

object SyncTimestampStore : LongStore {

    /**
     * Created on the first put or get.
     */
    internal val dao: TimetableStore by lazy {
        TimetableStore(App.couchbase)
    }

    override fun put(entityName: String, value: Long) {
        dao.writeLong(entityName, value)
    }

    @Throws(CouchbaseLiteException::class)
    override fun get(entityName: String): Long {
        return dao.readLong(entityName)
    }

}

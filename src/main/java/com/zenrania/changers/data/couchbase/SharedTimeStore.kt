package com.zenrania.changers.data.couchbase

import com.zenrania.changers.storage.LongStore

/**
 * An object that the app can use to get/set time values. It needs any object of type LastSyncTimeStore.
 */
object SharedTimeStore: LongStore {
    val instance: SharedTimeStore get() = this

    /**
     * Must be assigned before put or get, or access throws UninitializedPropertyAccessException.
     */
    lateinit var database: LastSyncTimeStore

    override fun put(entityName: String, value: Long) {
        return database.setValue(entityName, value)
    }

    override fun get(entityName: String): Long {
        return database.getValue(entityName)
    }


}

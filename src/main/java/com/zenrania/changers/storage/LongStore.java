/*
 * Maps String keys to long values; only reads declare CouchbaseLiteException.
 */
package com.zenrania.changers.storage;

import com.couchbase.lite.CouchbaseLiteException;

public interface LongStore {
    void put(String key, long value);
    long get(String key) throws CouchbaseLiteException;
}

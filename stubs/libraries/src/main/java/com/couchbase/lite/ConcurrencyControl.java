// Stand-in for Couchbase Lite 2.x: how Database.save treats a document changed since it was read.
package com.couchbase.lite;

public enum ConcurrencyControl {
    LAST_WRITE_WINS,
    FAIL_ON_CONFLICT
}

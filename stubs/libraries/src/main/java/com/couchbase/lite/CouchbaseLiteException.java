// Stand-in for Couchbase Lite 2.x (whose native library does not load on the JVM): the error its calls throw.
package com.couchbase.lite;

public class CouchbaseLiteException extends Exception {
    public CouchbaseLiteException(String message) {
        super(message);
    }
}

// Stand-in for Couchbase Lite 2.x: SELECT ... FROM ... WHERE ... as the app builds it.
package com.couchbase.lite;

public final class QueryBuilder {
    private QueryBuilder() {
    }

    public static Select select(SelectResult... results) {
        return new Select(results);
    }
}

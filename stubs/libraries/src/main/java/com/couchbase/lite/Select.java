// Stand-in for Couchbase Lite 2.x: the SELECT clause of a query.
package com.couchbase.lite;

public final class Select {
    private final SelectResult[] results;

    Select(SelectResult[] results) {
        this.results = results;
    }

    public From from(DataSource dataSource) {
        return new From(results, dataSource);
    }
}

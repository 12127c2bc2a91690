// Stand-in for Couchbase Lite 2.x: a query with its data source, which may take a WHERE clause.
package com.couchbase.lite;

public final class From extends Query {
    From(SelectResult[] select, DataSource from) {
        super(select, from, null);
    }

    public Where where(Expression expression) {
        return new Where(select, from, expression);
    }
}

// Stand-in for Couchbase Lite 2.x: a query with its WHERE clause.
package com.couchbase.lite;

public final class Where extends Query {
    Where(SelectResult[] select, DataSource from, Expression where) {
        super(select, from, where);
    }
}

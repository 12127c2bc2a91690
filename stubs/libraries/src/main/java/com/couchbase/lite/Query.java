// Stand-in for Couchbase Lite 2.x: a query that runs over every document of its database, in the
// order they were first saved, and keeps those its WHERE expression holds for.
package com.couchbase.lite;

import java.util.ArrayList;
import java.util.List;

public abstract class Query {
    final SelectResult[] select;
    final DataSource from;
    final Expression where;

    Query(SelectResult[] select, DataSource from, Expression where) {
        this.select = select;
        this.from = from;
        this.where = where;
    }

    public ResultSet execute() throws CouchbaseLiteException {
        List<Result> rows = new ArrayList<>();
        for (Document document : from.database.snapshot()) {
            if (where != null && !Values.toBoolean(where.evaluate(document))) {
                continue;
            }
            Object[] values = new Object[select.length];
            for (int i = 0; i < select.length; i++) {
                values[i] = select[i].expression.evaluate(document);
            }
            rows.add(new Result(values));
        }
        return new ResultSet(rows);
    }
}

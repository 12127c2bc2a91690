// Stand-in for Couchbase Lite 2.x: the rows a query returned.
package com.couchbase.lite;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ResultSet implements Iterable<Result> {
    private final List<Result> rows;

    ResultSet(List<Result> rows) {
        this.rows = rows;
    }

    public List<Result> allResults() {
        return new ArrayList<>(rows);
    }

    @Override
    public Iterator<Result> iterator() {
        return allResults().iterator();
    }
}

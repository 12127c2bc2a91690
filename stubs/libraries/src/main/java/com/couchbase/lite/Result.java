// Stand-in for Couchbase Lite 2.x: one row of a query, its columns in SELECT order.
package com.couchbase.lite;

public final class Result {
    private final Object[] values;

    Result(Object[] values) {
        this.values = values;
    }

    public int count() {
        return values.length;
    }

    public Object getValue(int index) {
        return values[index];
    }

    public String getString(int index) {
        return Values.toStringValue(values[index]);
    }
}

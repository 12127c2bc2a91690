// Stand-in for Couchbase Lite 2.x: a read-only array of a saved document (missing numbers read 0).
package com.couchbase.lite;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Array implements Iterable<Object> {
    final List<Object> list;

    Array(List<Object> list) {
        this.list = list;
    }

    Object raw(int index) {
        return list.get(index);
    }

    public int count() {
        return list.size();
    }

    public Object getValue(int index) {
        return raw(index);
    }

    public String getString(int index) {
        return Values.toStringValue(raw(index));
    }

    public Number getNumber(int index) {
        return Values.number(raw(index));
    }

    public int getInt(int index) {
        return Values.toInt(raw(index));
    }

    public long getLong(int index) {
        return Values.toLong(raw(index));
    }

    public float getFloat(int index) {
        return Values.toFloat(raw(index));
    }

    public double getDouble(int index) {
        return Values.toDouble(raw(index));
    }

    public boolean getBoolean(int index) {
        return Values.toBoolean(raw(index));
    }

    public Array getArray(int index) {
        Object value = raw(index);
        return value instanceof Array ? (Array) value : null;
    }

    public Dictionary getDictionary(int index) {
        Object value = raw(index);
        return value instanceof Dictionary ? (Dictionary) value : null;
    }

    public List<Object> toList() {
        List<Object> result = new ArrayList<>();
        for (Object item : list) {
            result.add(Values.plain(item));
        }
        return result;
    }

    public MutableArray toMutable() {
        return (MutableArray) Values.copy(this, true);
    }

    @Override
    public Iterator<Object> iterator() {
        return toList().iterator();
    }
}

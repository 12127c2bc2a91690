// Stand-in for Couchbase Lite 2.x: an array being built or changed before its document is saved.
package com.couchbase.lite;

import java.util.ArrayList;
import java.util.List;

public class MutableArray extends Array {
    public MutableArray() {
        super(new ArrayList<>());
    }

    public MutableArray(List<Object> data) {
        super(new ArrayList<>());
        for (Object item : data) {
            addValue(item);
        }
    }

    @Override
    Object raw(int index) {
        Object value = list.get(index);
        if ((value instanceof Dictionary && !(value instanceof MutableDictionary))
                || (value instanceof Array && !(value instanceof MutableArray))) {
            value = Values.copy(value, true);
            list.set(index, value);
        }
        return value;
    }

    @Override
    public MutableArray getArray(int index) {
        return (MutableArray) super.getArray(index);
    }

    @Override
    public MutableDictionary getDictionary(int index) {
        return (MutableDictionary) super.getDictionary(index);
    }

    public MutableArray addValue(Object value) {
        list.add(Values.wrap(value));
        return this;
    }

    public MutableArray addString(String value) {
        return addValue(value);
    }

    public MutableArray addNumber(Number value) {
        return addValue(value);
    }

    public MutableArray addInt(int value) {
        return addValue(value);
    }

    public MutableArray addLong(long value) {
        return addValue(value);
    }

    public MutableArray addFloat(float value) {
        return addValue(value);
    }

    public MutableArray addDouble(double value) {
        return addValue(value);
    }

    public MutableArray addBoolean(boolean value) {
        return addValue(value);
    }

    public MutableArray addArray(Array value) {
        return addValue(value);
    }

    public MutableArray addDictionary(Dictionary value) {
        return addValue(value);
    }

    public MutableArray setValue(int index, Object value) {
        list.set(index, Values.wrap(value));
        return this;
    }

    public MutableArray remove(int index) {
        list.remove(index);
        return this;
    }
}

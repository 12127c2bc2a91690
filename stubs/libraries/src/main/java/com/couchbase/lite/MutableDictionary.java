// Stand-in for Couchbase Lite 2.x: a dictionary being built or changed before its document is saved.
package com.couchbase.lite;

import java.util.LinkedHashMap;
import java.util.Map;

public class MutableDictionary extends Dictionary implements MutableDictionaryInterface {
    public MutableDictionary() {
        super(new LinkedHashMap<>());
    }

    public MutableDictionary(Map<String, Object> data) {
        super(new LinkedHashMap<>());
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            setValue(entry.getKey(), entry.getValue());
        }
    }

    @Override
    Object raw(String key) {
        Object value = map.get(key);
        // Nested containers of a mutable one are mutable too, and changes to them stay in place.
        if ((value instanceof Dictionary && !(value instanceof MutableDictionary))
                || (value instanceof Array && !(value instanceof MutableArray))) {
            value = Values.copy(value, true);
            map.put(key, value);
        }
        return value;
    }

    @Override
    public MutableArray getArray(String key) {
        return (MutableArray) super.getArray(key);
    }

    @Override
    public MutableDictionary getDictionary(String key) {
        return (MutableDictionary) super.getDictionary(key);
    }

    @Override
    public MutableDictionary setValue(String key, Object value) {
        map.put(key, Values.wrap(value));
        return this;
    }

    @Override
    public MutableDictionary setString(String key, String value) {
        return setValue(key, value);
    }

    @Override
    public MutableDictionary setNumber(String key, Number value) {
        return setValue(key, value);
    }

    @Override
    public MutableDictionary setInt(String key, int value) {
        return setValue(key, value);
    }

    @Override
    public MutableDictionary setLong(String key, long value) {
        return setValue(key, value);
    }

    @Override
    public MutableDictionary setFloat(String key, float value) {
        return setValue(key, value);
    }

    @Override
    public MutableDictionary setDouble(String key, double value) {
        return setValue(key, value);
    }

    @Override
    public MutableDictionary setBoolean(String key, boolean value) {
        return setValue(key, value);
    }

    @Override
    public MutableDictionary setArray(String key, Array value) {
        return setValue(key, value);
    }

    @Override
    public MutableDictionary setDictionary(String key, Dictionary value) {
        return setValue(key, value);
    }

    @Override
    public MutableDictionary remove(String key) {
        map.remove(key);
        return this;
    }
}

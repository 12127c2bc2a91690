// Stand-in for Couchbase Lite 2.x: a read-only dictionary of a saved document (missing numbers read 0).
package com.couchbase.lite;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Dictionary implements DictionaryInterface, Iterable<String> {
    final Map<String, Object> map;

    Dictionary(Map<String, Object> map) {
        this.map = map;
    }

    Object raw(String key) {
        return map.get(key);
    }

    @Override
    public int count() {
        return map.size();
    }

    @Override
    public List<String> getKeys() {
        return new ArrayList<>(map.keySet());
    }

    @Override
    public boolean contains(String key) {
        return map.containsKey(key);
    }

    @Override
    public Object getValue(String key) {
        return raw(key);
    }

    @Override
    public String getString(String key) {
        return Values.toStringValue(raw(key));
    }

    @Override
    public Number getNumber(String key) {
        return Values.number(raw(key));
    }

    @Override
    public int getInt(String key) {
        return Values.toInt(raw(key));
    }

    @Override
    public long getLong(String key) {
        return Values.toLong(raw(key));
    }

    @Override
    public float getFloat(String key) {
        return Values.toFloat(raw(key));
    }

    @Override
    public double getDouble(String key) {
        return Values.toDouble(raw(key));
    }

    @Override
    public boolean getBoolean(String key) {
        return Values.toBoolean(raw(key));
    }

    @Override
    public Array getArray(String key) {
        Object value = raw(key);
        return value instanceof Array ? (Array) value : null;
    }

    @Override
    public Dictionary getDictionary(String key) {
        Object value = raw(key);
        return value instanceof Dictionary ? (Dictionary) value : null;
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            result.put(entry.getKey(), Values.plain(entry.getValue()));
        }
        return result;
    }

    public MutableDictionary toMutable() {
        return new MutableDictionary(Values.copyMap(map, true));
    }

    @Override
    public Iterator<String> iterator() {
        return getKeys().iterator();
    }
}

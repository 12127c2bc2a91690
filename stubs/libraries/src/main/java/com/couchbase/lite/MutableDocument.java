// Stand-in for Couchbase Lite 2.x: a document being written; Database.save stores a copy of it.
package com.couchbase.lite;

import java.util.Map;
import java.util.UUID;

public class MutableDocument extends Document implements MutableDictionaryInterface {
    public MutableDocument() {
        this(UUID.randomUUID().toString());
    }

    public MutableDocument(String id) {
        super(id, 0L, new MutableDictionary());
    }

    MutableDocument(String id, long sequence, Map<String, Object> data) {
        super(id, sequence, new MutableDictionary(data));
    }

    private MutableDictionary values() {
        return (MutableDictionary) content;
    }

    @Override
    public MutableDocument toMutable() {
        return this;
    }

    @Override
    public MutableArray getArray(String key) {
        return values().getArray(key);
    }

    @Override
    public MutableDictionary getDictionary(String key) {
        return values().getDictionary(key);
    }

    @Override
    public MutableDocument setValue(String key, Object value) {
        values().setValue(key, value);
        return this;
    }

    @Override
    public MutableDocument setString(String key, String value) {
        return setValue(key, value);
    }

    @Override
    public MutableDocument setNumber(String key, Number value) {
        return setValue(key, value);
    }

    @Override
    public MutableDocument setInt(String key, int value) {
        return setValue(key, value);
    }

    @Override
    public MutableDocument setLong(String key, long value) {
        return setValue(key, value);
    }

    @Override
    public MutableDocument setFloat(String key, float value) {
        return setValue(key, value);
    }

    @Override
    public MutableDocument setDouble(String key, double value) {
        return setValue(key, value);
    }

    @Override
    public MutableDocument setBoolean(String key, boolean value) {
        return setValue(key, value);
    }

    @Override
    public MutableDocument setArray(String key, Array value) {
        return setValue(key, value);
    }

    @Override
    public MutableDocument setDictionary(String key, Dictionary value) {
        return setValue(key, value);
    }

    @Override
    public MutableDocument remove(String key) {
        values().remove(key);
        return this;
    }
}

// Stand-in for Couchbase Lite 2.x: a saved document as Database.getDocument hands it out (read-only).
package com.couchbase.lite;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Document implements DictionaryInterface, Iterable<String> {
    final String id;
    long sequence;
    final Dictionary content;

    Document(String id, long sequence, Dictionary content) {
        this.id = id;
        this.sequence = sequence;
        this.content = content;
    }

    public String getId() {
        return id;
    }

    public long getSequence() {
        return sequence;
    }

    public MutableDocument toMutable() {
        return new MutableDocument(id, sequence, Values.copyMap(content.map, true));
    }

    @Override
    public int count() {
        return content.count();
    }

    @Override
    public List<String> getKeys() {
        return content.getKeys();
    }

    @Override
    public boolean contains(String key) {
        return content.contains(key);
    }

    @Override
    public Object getValue(String key) {
        return content.getValue(key);
    }

    @Override
    public String getString(String key) {
        return content.getString(key);
    }

    @Override
    public Number getNumber(String key) {
        return content.getNumber(key);
    }

    @Override
    public int getInt(String key) {
        return content.getInt(key);
    }

    @Override
    public long getLong(String key) {
        return content.getLong(key);
    }

    @Override
    public float getFloat(String key) {
        return content.getFloat(key);
    }

    @Override
    public double getDouble(String key) {
        return content.getDouble(key);
    }

    @Override
    public boolean getBoolean(String key) {
        return content.getBoolean(key);
    }

    @Override
    public Array getArray(String key) {
        return content.getArray(key);
    }

    @Override
    public Dictionary getDictionary(String key) {
        return content.getDictionary(key);
    }

    @Override
    public Map<String, Object> toMap() {
        return content.toMap();
    }

    @Override
    public Iterator<String> iterator() {
        return content.iterator();
    }
}

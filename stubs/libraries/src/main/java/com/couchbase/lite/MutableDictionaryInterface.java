// Stand-in for Couchbase Lite 2.x: the write side shared by mutable documents and dictionaries.
package com.couchbase.lite;

public interface MutableDictionaryInterface extends DictionaryInterface {
    @Override
    MutableArray getArray(String key);

    @Override
    MutableDictionary getDictionary(String key);

    MutableDictionaryInterface setValue(String key, Object value);

    MutableDictionaryInterface setString(String key, String value);

    MutableDictionaryInterface setNumber(String key, Number value);

    MutableDictionaryInterface setInt(String key, int value);

    MutableDictionaryInterface setLong(String key, long value);

    MutableDictionaryInterface setFloat(String key, float value);

    MutableDictionaryInterface setDouble(String key, double value);

    MutableDictionaryInterface setBoolean(String key, boolean value);

    MutableDictionaryInterface setArray(String key, Array value);

    MutableDictionaryInterface setDictionary(String key, Dictionary value);

    MutableDictionaryInterface remove(String key);
}

// Stand-in for Couchbase Lite 2.x: the read side shared by documents and dictionaries.
package com.couchbase.lite;

import java.util.List;
import java.util.Map;

public interface DictionaryInterface {
    int count();

    List<String> getKeys();

    boolean contains(String key);

    Object getValue(String key);

    String getString(String key);

    Number getNumber(String key);

    int getInt(String key);

    long getLong(String key);

    float getFloat(String key);

    double getDouble(String key);

    boolean getBoolean(String key);

    Array getArray(String key);

    Dictionary getDictionary(String key);

    Map<String, Object> toMap();
}

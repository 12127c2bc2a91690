// Stand-in for Couchbase Lite 2.x: the value rules its containers share (numbers, copies).
package com.couchbase.lite;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Values {
    private Values() {
    }

    /** A value as a container keeps it: maps and lists become dictionaries and arrays. */
    static Object wrap(Object value) {
        if (value instanceof Map) {
            MutableDictionary dictionary = new MutableDictionary();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                dictionary.setValue(String.valueOf(entry.getKey()), entry.getValue());
            }
            return dictionary;
        }
        if (value instanceof List) {
            MutableArray array = new MutableArray();
            for (Object item : (List<?>) value) {
                array.addValue(item);
            }
            return array;
        }
        return value;
    }

    /** A deep copy that nothing shares: mutable copies when mutable, else read-only ones. */
    static Object copy(Object value, boolean mutable) {
        if (value instanceof Dictionary) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<String, Object> entry : ((Dictionary) value).map.entrySet()) {
                map.put(entry.getKey(), copy(entry.getValue(), mutable));
            }
            return mutable ? new MutableDictionary(map) : new Dictionary(map);
        }
        if (value instanceof Array) {
            List<Object> list = new ArrayList<>();
            for (Object item : ((Array) value).list) {
                list.add(copy(item, mutable));
            }
            return mutable ? new MutableArray(list) : new Array(list);
        }
        return value;
    }

    static Map<String, Object> copyMap(Map<String, Object> source, boolean mutable) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : source.entrySet()) {
            map.put(entry.getKey(), copy(entry.getValue(), mutable));
        }
        return map;
    }

    /** Plain maps and lists, as toMap/toList hand them out. */
    static Object plain(Object value) {
        if (value instanceof Dictionary) {
            return ((Dictionary) value).toMap();
        }
        if (value instanceof Array) {
            return ((Array) value).toList();
        }
        return value;
    }

    static Number number(Object value) {
        if (value instanceof Number) {
            return (Number) value;
        }
        if (value instanceof Boolean) {
            return ((Boolean) value) ? 1 : 0;
        }
        return null;
    }

    static int toInt(Object value) {
        Number number = number(value);
        return number == null ? 0 : number.intValue();
    }

    static long toLong(Object value) {
        Number number = number(value);
        return number == null ? 0L : number.longValue();
    }

    static float toFloat(Object value) {
        Number number = number(value);
        return number == null ? 0f : number.floatValue();
    }

    static double toDouble(Object value) {
        Number number = number(value);
        return number == null ? 0d : number.doubleValue();
    }

    static boolean toBoolean(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        Number number = number(value);
        return number != null && number.doubleValue() != 0d;
    }

    static String toStringValue(Object value) {
        return value instanceof String ? (String) value : null;
    }
}

// Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics), which needs a Firebase app
// and sends its reports to Google's servers, which can't be had here: the crash reporting service keeps
// what it is given in memory. Only the members the app calls.
package com.google.firebase.crashlytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The process's crash report in the making: the user, custom keys, the latest log lines and recorded
 * exceptions (each list keeps its last {@link #KEPT} entries).
 */
public final class FirebaseCrashlytics {
    private static final int KEPT = 500;
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    private final Map<String, String> keys = Collections.synchronizedMap(new LinkedHashMap<>());
    private final List<String> logs = Collections.synchronizedList(new ArrayList<>());
    private final List<Throwable> exceptions = Collections.synchronizedList(new ArrayList<>());
    private volatile String userId = "";

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void log(String message) {
        keep(logs, message);
    }

    public void recordException(Throwable throwable) {
        keep(exceptions, throwable);
    }

    public void setUserId(String identifier) {
        userId = identifier == null ? "" : identifier;
    }

    public void setCustomKey(String key, String value) {
        keys.put(key, value == null ? "" : value);
    }

    public void setCustomKey(String key, int value) {
        keys.put(key, Integer.toString(value));
    }

    private static <T> void keep(List<T> list, T entry) {
        synchronized (list) {
            list.add(entry);
            if (list.size() > KEPT) list.remove(0);
        }
    }
}

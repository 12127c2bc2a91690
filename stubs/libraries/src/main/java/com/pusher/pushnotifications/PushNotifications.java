// Stand-in for Pusher Beams (com.pusher:push-notifications-android 1.6.2), whose SDK needs a Firebase app
// and Pusher's own servers, which can't be had here: only the members the app calls.
package com.pusher.pushnotifications;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import com.pusher.pushnotifications.auth.TokenProvider;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.json.JSONObject;

/**
 * The device's Beams registration: the instance it was started for, the user id bound to it (kept in
 * the app's preferences "com.pusher.pushnotifications", key "userId", as the SDK keeps it across
 * starts) and its interests. Binding a user fetches a token from the app's server through the token
 * provider and accepts it only if its subject ("sub") is that user, as Beams' server does.
 */
public class PushNotifications {
    static final String PREFERENCES = "com.pusher.pushnotifications";
    private static final String USER_ID = "userId", INTERESTS = "interests";
    private static final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "beams");
        thread.setDaemon(true);
        return thread;
    });
    private static volatile SharedPreferences preferences;
    private static volatile String instanceId;

    public static void start(Context context, String instanceId) {
        PushNotifications.instanceId = instanceId;
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /** Fetches the user's token off the main thread; the callback hears the outcome on the main thread. */
    public static void setUserId(String userId, TokenProvider tokenProvider,
                                 BeamsCallback<Void, PusherCallbackError> callback) {
        SharedPreferences store = started();
        worker.execute(() -> {
            PusherCallbackError error = null;
            try {
                String token = tokenProvider.fetchToken(userId);
                if (!userId.equals(subjectOf(token))) {
                    error = new PusherCallbackError("The token is not for user " + userId, null);
                } else {
                    store.edit().putString(USER_ID, userId).commit();
                }
            } catch (Exception e) {
                error = new PusherCallbackError("Could not fetch the token for user " + userId + ": " + e.getMessage(), e);
            }
            PusherCallbackError failure = error;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (failure == null) callback.onSuccess();
                else callback.onFailure(failure);
            });
        });
    }

    /** Forgets the user and the interests of this device. */
    public static void clearAllState() {
        started().edit().remove(USER_ID).remove(INTERESTS).commit();
    }

    public static void clearDeviceInterests() {
        started().edit().remove(INTERESTS).commit();
    }

    private static SharedPreferences started() {
        if (preferences == null || instanceId == null) {
            throw new IllegalStateException("PushNotifications.start must have been called before");
        }
        return preferences;
    }

    /** The "sub" claim of a JSON web token, or null when it is no such token. */
    private static String subjectOf(String token) {
        String[] parts = token.split("\\.");
        if (parts.length != 3) return null;
        try {
            String payload = new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8);
            return new JSONObject(payload).optString("sub", null);
        } catch (Exception e) {
            return null;
        }
    }
}

// Stand-in for Pusher Beams (com.pusher:push-notifications-android 1.6.2), whose SDK needs a Firebase app
// and Pusher's own servers, which can't be had here: only the members the app calls.
package com.pusher.pushnotifications.auth;

import java.util.Map;

/** The headers sent with a token request. */
public final class AuthData {
    private final Map<String, String> headers;

    public AuthData(Map<String, String> headers) {
        this.headers = headers;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }
}

// Stand-in for Pusher Beams (com.pusher:push-notifications-android 1.6.2), whose SDK needs a Firebase app
// and Pusher's own servers, which can't be had here: only the members the app calls.
package com.pusher.pushnotifications;

/** Why an SDK call failed: a message and the cause. */
public final class PusherCallbackError {
    private final String message;
    private final Throwable cause;

    public PusherCallbackError(String message, Throwable cause) {
        this.message = message;
        this.cause = cause;
    }

    public String getMessage() {
        return message;
    }

    public Throwable getCause() {
        return cause;
    }
}

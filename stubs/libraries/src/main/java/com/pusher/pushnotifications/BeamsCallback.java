// Stand-in for Pusher Beams (com.pusher:push-notifications-android 1.6.2), whose SDK needs a Firebase app
// and Pusher's own servers, which can't be had here: only the members the app calls.
package com.pusher.pushnotifications;

/** The outcome of an SDK call such as setUserId. */
public interface BeamsCallback<S, E> {
    void onSuccess(S... values);

    void onFailure(E error);
}

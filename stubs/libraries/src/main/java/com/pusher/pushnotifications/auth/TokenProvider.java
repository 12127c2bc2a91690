// Stand-in for Pusher Beams (com.pusher:push-notifications-android 1.6.2), whose SDK needs a Firebase app
// and Pusher's own servers, which can't be had here: only the members the app calls.
package com.pusher.pushnotifications.auth;

/** Gives the Beams token that binds this device to a user id. */
public interface TokenProvider {
    String fetchToken(String userId) throws Exception;
}

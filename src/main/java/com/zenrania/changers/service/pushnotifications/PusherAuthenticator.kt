/*
 * Registers the signed-in user with Pusher Beams push notifications. authenticate builds the
 * user's token URL, resets Beams state and sets the user id with a token provider. That provider
 * asks AuthHeadersProvider for request headers when it fetches a token. PusherAuthCallback reports
 * the outcome to the log and to analytics.
 */
package com.zenrania.changers.service.pushnotifications

import com.zenrania.changers.app.App
import com.zenrania.changers.auth.AuthTokenCache
import com.zenrania.changers.data.web.shared.BearerAuthHeaders
import com.zenrania.changers.domain.model.profile.Profile
import com.zenrania.changers.view.home.HomeActivity
import com.zenrania.commonclient.format.ChangersLogger
import com.pusher.pushnotifications.BeamsCallback
import com.pusher.pushnotifications.PushNotifications
import com.pusher.pushnotifications.PusherCallbackError
import com.pusher.pushnotifications.auth.AuthData
import com.pusher.pushnotifications.auth.AuthDataGetter
import com.pusher.pushnotifications.auth.BeamsTokenProvider
import com.zenrania.changers.data.web.shared.ServerConfig

internal object PusherAuthenticator {

    /**
     * Needs the signed-in profile, because its user id is both the last path segment of the token
     * URL and the Beams user id, sent as a string.
     */
    fun authenticate(profile: Profile) {
        val url = ServerConfig.url("https://api.service.example/api/beams/token/${profile.user.id}")

        ChangersLogger.logMessage(HomeActivity::class.java.simpleName, "AUTH URL $url")

        val provider = BeamsTokenProvider(url, AuthHeadersProvider())

        // Resets the device's Beams state before the new user id is set, so nothing bound to an
        // earlier user remains.
        PushNotifications.clearAllState()
        PushNotifications.setUserId(profile.user.id.toString(), provider, PusherAuthCallback)
    }

    /**
     * Receives the setUserId outcome. Success and failure each log and send one push_notification
     * analytics event with a matching action name.
     */
    internal object PusherAuthCallback : BeamsCallback<Void, PusherCallbackError> {
        override fun onSuccess(vararg values: Void) {
            ChangersLogger.logMessage(HomeActivity::class.java.simpleName, "User authenticated to pusher")
            App.analytics.sendEvent("push_notification", "push_notification_auth.success")

        }

        override fun onFailure(ex: PusherCallbackError) {
            ChangersLogger.logError(HomeActivity::class.java.simpleName, "Cannot authenticate user to pusher: ${ex.message}", ex.cause)
            App.analytics.sendEvent("push_notification", "push_notification_auth.failure")
        }
    }

    /**
     * Called by the Beams token provider when it fetches a token, so the bearer header uses
     * whatever AuthTokenCache holds at that moment rather than at authenticate time. X-Agent and
     * User-Agent both carry App.userAgent.
     */
    private class AuthHeadersProvider : AuthDataGetter {
        override fun getAuthData(): AuthData {
            val headers = hashMapOf<String, String>(
                    "x-app" to "example-partner",
                    "Authorization" to BearerAuthHeaders.bearerHeader(AuthTokenCache.load()),
                    "Content-Type" to "application/json",
                    "X-Device" to App.deviceId,
                    "X-Agent" to App.userAgent,
                    "User-Agent" to App.userAgent
            )

            // the bearer token is kept out of the log
            ChangersLogger.logMessage(HomeActivity::class.java.simpleName, "HEADERS ${headers - "Authorization"}")

            return AuthData(headers)
        }
    }
}

/*
 * Keeps one lazily created Pusher Channels client and the user's private channel. subscribe sets
 * auth headers on the shared HttpAuthorizer, connects, and then subscribes to the user's channel
 * under a one-permit semaphore, binding each requested event to the listener unless the channel is
 * already subscribed. ChannelEventListener sits between Pusher callbacks and app code: it drops
 * events from other channels and unknown event names, reports them to analytics and passes the
 * rest on as PusherEvent. unsubscribe and disconnect close the connection, while the authorizer
 * and client live as long as the object.
 */
package com.zenrania.changers.service.pushnotifications

import android.os.Bundle
import android.util.Log
import com.zenrania.changers.app.App
import com.zenrania.changers.auth.AuthTokenCache
import com.zenrania.changers.data.web.shared.BearerAuthHeaders
import com.zenrania.changers.domain.model.profile.Profile
import com.zenrania.changers.service.update.AppUpdatedReceiver
import com.zenrania.commonclient.analytics.BaseAnalytics
import com.zenrania.commonclient.format.ChangersLogger
import com.pusher.client.Pusher
import com.pusher.client.PusherOptions
import com.pusher.client.channel.PrivateChannelEventListener
import com.pusher.client.util.HttpAuthorizer
import java.util.concurrent.Semaphore
import com.zenrania.changers.data.web.shared.ServerConfig

internal object PusherChannelManager {

    /**
     * Base for app listeners. userId fixes the only channel whose events are accepted, and
     * analytics receives reports of rejected events.
     */
    internal abstract class ChannelEventListener(private val analytics: BaseAnalytics, private val userId: Long) : PrivateChannelEventListener {

        abstract fun onEvent(event: PusherEvent, data: String?)

        override fun onSubscriptionSucceeded(channelName: String?) {
            ChangersLogger.logMessage(PusherChannelManager::class.java.simpleName, "Successfully subscribed to: $channelName")
        }

        /**
         * Final so that subclasses only ever see typed events. The channel is checked first: for
         * userId 42 only "private-user.42" passes, and an event on "private-user.7" is dropped
         * with an invalid_pusher_channel event.
         */
        final override fun onEvent(channelName: String?, eventName: String?, data: String?) {

            ChangersLogger.logMessage(PusherChannelManager::class.java.simpleName, "EVENT $eventName RECEIVED ON CHANNEL $channelName. Data: $data")

            if (channelName != channelNameFor(userId)) {
                ChangersLogger.logMessage(PusherChannelManager::class.java.simpleName, "Invalid channel: $channelName")

                Bundle().apply {
                    putString("channel", channelName.toString())
                    analytics.sendCustomEvent("invalid_pusher_channel", this)
                }

                return
            }

            // A null event name and an unrecognised one both end up as null and are reported as
            // unknown_pusher_event.
            val event = eventName?.let { PusherEvent.fromValue(it) }

            if (event == null) {
                ChangersLogger.logMessage(PusherChannelManager::class.java.simpleName, "Unknown event: $eventName")

                Bundle().apply {
                    putString("event", eventName.toString())
                    analytics.sendCustomEvent("unknown_pusher_event", this)
                }

                return
            }

            onEvent(event, data)
        }

        /**
         * Wraps the status code and cause in PusherAuthenticationFailure so the exception log
         * records both.
         */
        final override fun onAuthenticationFailure(statusCode: String?, e: Exception?) {
            ChangersLogger.logMessage(PusherChannelManager::class.java.simpleName, "Authentication failed: $statusCode\n ${e?.let { Log.getStackTraceString(it) }}")
            ChangersLogger.logException(PusherChannelManager::class.java.simpleName, PusherAuthenticationFailure(statusCode, e))
        }
    }

    /**
     * Shared with the client options; subscribe sets its headers before every connect.
     */
    private val authorizer: HttpAuthorizer by lazy {
        HttpAuthorizer(ServerConfig.url("https://api.service.example/api/broadcasting/auth"))
    }

    /**
     * Created on first use. The Authorization header is read again on each subscribe call.
     */
    private val pusherClient: Pusher by lazy {

        // set cluster and endpoint

        val options = PusherOptions().apply {
            setCluster("eu")

            setAuthorizer(this@PusherChannelManager.authorizer)
            // Encrypted by default. When the changers.server property is present, the host and
            // WebSocket port come from it instead and encryption is turned off.
            setEncrypted(true)
            // With the server setting (changers.server) given, the connection goes to that machine instead.
            System.getProperty("changers.server")?.let { java.net.URI(it) }?.let { setHost(it.host); setWsPort(it.port); setEncrypted(false) }
        }

        val pusherClient = Pusher("YOUR_PUSHER_APP_KEY", options)

        // the bearer token is kept out of the log
        ChangersLogger.logMessage(PusherChannelManager::class.java.simpleName,
                "Will authorize pusher. \n" +
                        "\tCluster: eu\n" +
                        "\tAuth endpoint: https://api.service.example/api/broadcasting/auth\n" +
                        "\tAuthorization: ***\n" +
                        "\tX-Agent: ${App.userAgent}")

        pusherClient
    }
    /**
     * One permit, so the check for an existing subscription and the new subscription run as one
     * step and concurrent subscribe calls cannot both subscribe.
     */
    private val subscribeLock = Semaphore(1)


    /**
     * Private channel name per user; userId 42 gives "private-user.42".
     */
    internal fun channelNameFor(userId: Long): String = "private-user.$userId"

    /**
     * Unsubscribing and disconnecting each have their own try, so a failure in the first still
     * lets the disconnect run. Neither failure reaches the caller.
     */
    internal fun unsubscribe(profile: Profile) {
        val channelName = channelNameFor(profile.user.id)

        ChangersLogger.logMessage(PusherChannelManager::class.java.simpleName, "Unsubscribing from channel $channelName")

        try {
            pusherClient.unsubscribe(channelName)
        } catch (t: Throwable) {
            ChangersLogger.logException(AppUpdatedReceiver::class.java.simpleName, t)
        }

        ChangersLogger.logMessage(PusherChannelManager::class.java.simpleName, "Disconnecting pusher")
        try {
            pusherClient.disconnect()
        } catch (t: Throwable) {
            ChangersLogger.logException(AppUpdatedReceiver::class.java.simpleName, t)
        }}

    /**
     * Unlike unsubscribe, this lets any exception from the client reach the caller.
     */
    internal fun disconnect() {
        ChangersLogger.logMessage(PusherChannelManager::class.java.simpleName, "Disconnecting pusher")

        pusherClient.disconnect()
    }

    internal fun subscribe(userId: Long, events: Collection<PusherEvent>, listener: ChannelEventListener) {

        ChangersLogger.logMessage(PusherChannelManager::class.java.simpleName, "Connecting pusher")

        // Set before connecting and subscribing, because the authorizer sends these headers when
        // the private channel is authorised. The token is read from AuthTokenCache on every call.
        authorizer.setHeaders(mapOf(
                "Authorization" to BearerAuthHeaders.bearerHeader(AuthTokenCache.load()),
                "X-Agent" to App.userAgent
        ))

        // connect pusher
        pusherClient.connect()

        val channelName = channelNameFor(userId)

        try {

            subscribeLock.acquire()

            // An already subscribed channel ends the call here; the finally block still releases
            // the permit.
            pusherClient.getPrivateChannel(channelName)?.let {
                if (it.isSubscribed) {
                    return
                }
            }


            // subscribe to channel
            val channel = pusherClient.subscribePrivate(channelName, listener)

            // Binds each event by its wire name from PusherEvent.toString, for example
            // "TransactionCreated".
            events.forEach { event ->
                channel.bind(event.toString(), listener)
                ChangersLogger.logMessage(PusherChannelManager::class.java.simpleName, "Subscribing user $userId to $channelName, event $event")
            }
        } catch (ex: Exception) {
            // Failures are logged and not rethrown, so the caller cannot tell whether the
            // subscription happened.
            ChangersLogger.logException(PusherChannelManager::class.java.simpleName, ex)
        } finally {

            subscribeLock.release()
        }
    }
}

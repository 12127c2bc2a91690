package com.zenrania.changers.service.pushnotifications

import com.zenrania.changers.app.App
import com.zenrania.changers.domain.model.profile.Profile

/**
 * Once the user's profile is known: registers the user for pushes (Beams) and listens on the
 * user's private channel, passing its events to PushEventHandler.
 */
internal object PushNotificationRegistrar {
    fun onProfileLoaded(profile: Profile) {
        PusherAuthenticator.authenticate(profile)
        val userId = profile.user.id
        PusherChannelManager.subscribe(userId, PusherEvent.values().toList(), object : PusherChannelManager.ChannelEventListener(App.analytics, userId) {
            override fun onEvent(event: PusherEvent, data: String?) = PushEventHandler.handleEvent(event, data)
        })
    }
}

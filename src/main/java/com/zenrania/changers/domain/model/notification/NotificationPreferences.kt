/*
 * Groups a user's email and push notification settings.
 */
package com.zenrania.changers.domain.model.notification

data class NotificationPreferences(
    val email: List<Any?>?,
    val push: List<PushNotification>,
)

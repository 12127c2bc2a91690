/*
 * Wraps notification preferences with an optional private available-types value.
 */
package com.zenrania.changers.domain.model.notification

data class NotificationPrefsResponse(
    val preferences: NotificationPreferences,
    private var available_types: AvailableNotificationTypes? = null
)

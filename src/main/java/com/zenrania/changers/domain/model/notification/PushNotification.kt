/*
 * One push notification setting: its type, its channel and whether it is enabled.
 */
package com.zenrania.changers.domain.model.notification

data class PushNotification(
    val enabled: Boolean,
    val type: String,
    val channel: String,
)

/*
 * Holds one notification; all fields are nullable and the payload is loosely typed.
 */
package com.zenrania.changers.domain.model.notification

data class Notification(
    val id: String?,
    val title: String?,
    val body: String?,
    val image: String?,
    val link: String?,
    val data: Any?,
    val icon: String?,
    val read: Boolean?,
    val seen: Boolean?,
    val date: String?,
    val type: String?,
    val category: NotificationCategory?,
) {
    /**
     * False for a null or non-NotificationData payload; otherwise it takes that payload's own
     * hasAction flag.
     */
    val hasAction get() = this.data is NotificationData && this.data.hasAction
}

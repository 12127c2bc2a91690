/*
 * Defines the closed set of typed notification payloads, and each one fixes whether it carries an
 * action, which Notification.hasAction reads.
 */
package com.zenrania.changers.domain.model.notification

sealed class NotificationData {

    data class TreePlanting(val id: Long) : NotificationData() {
        override val hasAction = true
    }

    data class Donation(val id: Long) : NotificationData() {
        override val hasAction = true
    }

    data class Lottery(val id: Long) : NotificationData() {
        override val hasAction = true
    }

    data class Message(val id: Long) : NotificationData() {
        /**
         * Nothing in this class assigns it, so a Message never reports an action.
         */
        override var hasAction = false
            private set
    }

    data class Challenge(val id: Long) : NotificationData() {
        override val hasAction = true
    }

    data class Community(
        val user: User? = null,
        val postId: Long? = null,
        val comment: Comment? = null,
    ) : NotificationData() {
        /**
         * True even when user, postId and comment are all null.
         */
        override val hasAction: Boolean = true

        class User

        class Comment(
            val id: Long? = null,
        )
    }

    data class Invitee(
        val firstname: String? = null,
        val lastname: String? = null,
        val id: Long? = null,
        val image: String? = null,
    ) : NotificationData() {
        /**
         * As with Message, the setter is private and never called here, so this stays false.
         */
        override var hasAction = false
            private set
    }

    abstract val hasAction: Boolean
}

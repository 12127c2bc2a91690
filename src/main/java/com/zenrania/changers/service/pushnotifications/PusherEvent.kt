/*
 * Lists the push event kinds the app handles, each with its wire name. toString returns that name
 * for binding, and fromValue maps a received name back.
 */
package com.zenrania.changers.service.pushnotifications

internal enum class PusherEvent private constructor(private val value: String) {
    EVENT_TRANSACTION_CREATED("TransactionCreated"),
    EVENT_TREES_PLANTED("TreesPlanted"),
    EVENT_LEADERBOARD_UPDATED("LeaderboardUpdated"),
    EVENT_USER_RECOINS_UPDATED("UserRecoinsUpdated");

    override fun toString(): String {
        return value
    }

    companion object {
        /**
         * Exact, case-sensitive match on the wire name; returns null when nothing matches.
         */
        fun fromValue(value: String): PusherEvent? {
            for (event in PusherEvent.values()) {
                if (event.value == value) {
                    return event
                }
            }
            return null
        }
    }
}

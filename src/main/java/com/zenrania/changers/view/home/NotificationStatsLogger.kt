package com.zenrania.changers.view.home

import com.zenrania.changers.domain.model.notification.NotificationStats
import com.zenrania.commonclient.format.AppLogger

internal object NotificationStatsLogger : (NotificationStats) -> Unit {

    /**
     * Unread and unseen counts go out as two separate messages, both tagged with HomeActivity's
     * simple name.
     */
    override fun invoke(stats: NotificationStats) {
        AppLogger.logMessage(
            loggingTag = HomeActivity::class.simpleName,
            message = "UNREAD: ${stats.unread}"
        )
        AppLogger.logMessage(
            loggingTag = HomeActivity::class.simpleName,
            message = "UNSEEN: ${stats.unseen}"
        )
    }
}

/*
 * Singleton function that logs notification statistics as two messages, first the unread count and
 * then the unseen count. Both messages are tagged with HomeActivity's simple class name.
 */
package com.zenrania.changers.view.home

import com.zenrania.changers.domain.model.notification.NotificationStats
import com.zenrania.commonclient.format.AppLogger

internal object NotificationStatsLogger : (NotificationStats) -> Unit {

    override fun invoke(stats: NotificationStats) {
        AppLogger.logMessage(
            tag = HomeActivity::class.simpleName,
            msg = "UNREAD: ${stats.unread}"
        )
        AppLogger.logMessage(
            tag = HomeActivity::class.simpleName,
            msg = "UNSEEN: ${stats.unseen}"
        )
    }
}

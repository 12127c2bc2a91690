/*
 * Connects a Storage holding a single NotificationStats value to the ReadEntity base. It passes
 * the callback and the two coroutine scopes up, and overrides the two LongStore tables and the
 * entity name.
 */
package com.zenrania.changers.domain.usecase.notification

import com.zenrania.changers.storage.LongStore
import com.zenrania.changers.storage.Storage
import com.zenrania.changers.domain.model.notification.NotificationStats
import com.zenrania.changers.domain.usecase.ReadEntity
import kotlinx.coroutines.CoroutineScope

class ReadNotificationStats(
    callback: ReadEntity.ReadCallback<NotificationStats>,
    executor: CoroutineScope,
    mainThread: CoroutineScope,
    private val repository: Storage<NotificationStats>,
    override val lastUpdateTable: LongStore,
    override val lastFailureTable: LongStore,
) : ReadEntity<NotificationStats>(callback, executor, mainThread) {

    override val entityName: String
        get() = "NotificationStats"

    override fun loadLocal(): NotificationStats {
        return repository.read()
    }

    /**
     * Reuses loadLocal, so this path makes no call beyond repository.read().
     */
    override fun fetchRemote(): NotificationStats {
        return loadLocal()
    }
}

/*
 * Reads NotificationPrefsResponse through ReadEntity. Unlike the other readers here, its local and
 * remote paths call different Storage methods.
 */
package com.zenrania.changers.domain.usecase.notification

import com.zenrania.changers.storage.LongStore
import com.zenrania.changers.storage.Storage
import com.zenrania.changers.domain.model.notification.NotificationPrefsResponse
import com.zenrania.changers.domain.usecase.ReadEntity
import kotlinx.coroutines.CoroutineScope

class ReadPNotificationPreference(
    callback: ReadEntity.ReadCallback<NotificationPrefsResponse>,
    executor: CoroutineScope,
    mainThread: CoroutineScope,
    private val repository: Storage<NotificationPrefsResponse>,
    override val lastUpdateTable: LongStore,
    override val lastFailureTable: LongStore,
) : ReadEntity<NotificationPrefsResponse>(callback, executor, mainThread) {

    override val entityName: String
        get() = "NotificationPreferences"

    override fun loadLocal(): NotificationPrefsResponse {
        return repository.read()
    }

    /**
     * Uses repository.load() rather than read(), so this is the only reader here whose remote path
     * does not fall back on loadLocal.
     */
    override fun fetchRemote(): NotificationPrefsResponse {
        return repository.load()
    }
}

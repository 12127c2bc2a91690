/*
 * Serves the stored list of Notification objects through ReadEntity. The callback and scopes go to
 * the base constructor, and the LongStore tables and name are provided as overrides.
 */
package com.zenrania.changers.domain.usecase.notification

import com.zenrania.changers.storage.LongStore
import com.zenrania.changers.storage.Storage
import com.zenrania.changers.domain.model.notification.Notification
import com.zenrania.changers.domain.usecase.ReadEntity
import kotlinx.coroutines.CoroutineScope

class ReadNotifications(
    callback: ReadEntity.ReadCallback<List<Notification>>,
    executor: CoroutineScope,
    mainThread: CoroutineScope,
    private val repository: Storage<List<Notification>>,
    override val lastUpdateTable: LongStore,
    override val lastFailureTable: LongStore,
) : ReadEntity<List<Notification>>(callback, executor, mainThread) {

    override val entityName: String
        get() = "Notifications"

    override fun loadLocal(): List<Notification> {
        return repository.read()
    }

    /**
     * Both read paths end in repository.read(), and there is no separate remote call here.
     */
    override fun fetchRemote(): List<Notification> {
        return loadLocal()
    }
}

/*
 * Adapts a Storage of UserPrompts lists to the ReadEntity base. The callback and both coroutine
 * scopes go to the base constructor, while the two LongStore tables and the name are overrides.
 */
package com.zenrania.changers.domain.usecase.notification

import com.zenrania.changers.storage.LongStore
import com.zenrania.changers.storage.Storage
import com.zenrania.changers.domain.model.notification.UserPrompts
import com.zenrania.changers.domain.usecase.ReadEntity
import kotlinx.coroutines.CoroutineScope

class ReadNewPrompts(
    callback: ReadEntity.ReadCallback<List<UserPrompts>>,
    executor: CoroutineScope,
    mainThread: CoroutineScope,
    private val repository: Storage<List<UserPrompts>>,
    override val lastUpdateTable: LongStore,
    override val lastFailureTable: LongStore,
) : ReadEntity<List<UserPrompts>>(callback, executor, mainThread) {

    override val entityName: String
        get() = "UserPrompts"

    override fun loadLocal(): List<UserPrompts> {
        return repository.read()
    }

    /**
     * Delegates to loadLocal, so a remote fetch yields the same repository.read() result as a
     * local load.
     */
    override fun fetchRemote(): List<UserPrompts> {
        return loadLocal()
    }
}

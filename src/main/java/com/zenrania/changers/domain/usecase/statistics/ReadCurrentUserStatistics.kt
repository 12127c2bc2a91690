/*
 * Reads UserStatistics through ReadEntity without any user id, binding fetchRemote to load and
 * loadLocal to read on one Storage. Unlike ReadAnotherUserStatistics, both results are non-null.
 * The callback, scopes, tables and flags pass to the base class unchanged.
 */
package com.zenrania.changers.domain.usecase.statistics

import com.zenrania.changers.storage.LongStore
import com.zenrania.changers.storage.Storage
import com.zenrania.changers.domain.model.statistics.UserStatistics
import com.zenrania.changers.domain.usecase.ReadEntity
import kotlinx.coroutines.CoroutineScope
import java.io.IOException

class ReadCurrentUserStatistics(
    callback: ReadEntity.ReadCallback<UserStatistics>,
    executor: CoroutineScope,
    mainThread: CoroutineScope,
    private val repository: Storage<UserStatistics>,
    lastUpdateTable: LongStore,
    lastFailureTable: LongStore,
    private val forceRefresh: Boolean = false,
    preLoad: Boolean = false
) : ReadEntity<UserStatistics>(callback, executor, mainThread) {
    override fun fetchRemote(): UserStatistics {
        return repository.load()
    }

    /**
     * Shares this name with ReadAnotherUserStatistics, so the string alone does not tell the two
     * reads apart.
     */
    override val entityName: String = "UserStatistics"
    override fun shouldForceRefresh(): Boolean = forceRefresh
    override val lastFailureTable: LongStore = lastFailureTable
    override val lastUpdateTable: LongStore = lastUpdateTable
    override val isPreLoad: Boolean = preLoad

    @Throws(IOException::class)
    override fun loadLocal(): UserStatistics {
        return repository.read()
    }


}

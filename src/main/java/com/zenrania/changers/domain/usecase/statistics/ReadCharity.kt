/*
 * Reads the Charity entity through ReadEntity with a single Storage<Charity>: fetchRemote calls
 * its load and loadLocal calls its read. The callback, both CoroutineScopes, the two LongStore
 * tables and the flags go to the base class unchanged, so this class only binds the entity to its
 * storage.
 */
package com.zenrania.changers.domain.usecase.statistics

import com.zenrania.changers.storage.LongStore
import com.zenrania.changers.storage.Storage
import com.zenrania.changers.domain.model.statistics.Charity
import com.zenrania.changers.domain.usecase.ReadEntity
import kotlinx.coroutines.CoroutineScope
import java.io.IOException

class ReadCharity(
    callback: ReadEntity.ReadCallback<Charity>,
    executor: CoroutineScope,
    mainThread: CoroutineScope,
    private val repo: Storage<Charity>,
    lastUpdateTable: LongStore,
    lastFailureTable: LongStore,
    private val forceRefresh: Boolean = false,
    preLoad: Boolean = false
) : ReadEntity<Charity>(callback, executor, mainThread) {
    override val entityName: String = "Charity"
    override fun shouldForceRefresh(): Boolean = forceRefresh
    override val lastFailureTable: LongStore = lastFailureTable
    override val lastUpdateTable: LongStore = lastUpdateTable
    override val isPreLoad: Boolean = preLoad

    /**
     * Returns the non-null Charity that load gives; nothing is caught here.
     */
    override fun fetchRemote(): Charity {
        return repo.load()
    }

    @Throws(IOException::class)
    override fun loadLocal(): Charity {
        return repo.read()
    }

}

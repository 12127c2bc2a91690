/*
 * Adapts a lookup of one user's charity to the generic ReadEntity flow. The callback and both
 * coroutine scopes pass straight to the base class. The overrides expose the two LongStore tables
 * and the refresh and preload flags. Both load hooks end in repo.fetch for the stored userId.
 */
package com.zenrania.changers.domain.usecase.statistics

import com.zenrania.changers.storage.LongStore
import com.zenrania.changers.domain.model.statistics.Charity
import com.zenrania.changers.domain.usecase.ReadEntity

import kotlinx.coroutines.CoroutineScope

import java.io.IOException

class ReadUserCharity(
    private val userId: Long,
    callback: ReadEntity.ReadCallback<Charity>,
    executor: CoroutineScope,
    mainThread: CoroutineScope,
    private val repo: CharitySource,
    lastUpdateTable: LongStore,
    lastFailureTable: LongStore,
    private val forceRefresh: Boolean = false,
    private val preLoad: Boolean = false
) : ReadEntity<Charity>(callback, executor, mainThread) {

    override val entityName: String
        get() = "Charity"

    override val lastFailureTable: LongStore = lastFailureTable

    override val lastUpdateTable: LongStore = lastUpdateTable

    /**
     * forceRefresh and preLoad both default to false when the caller omits them.
     */
    override fun shouldForceRefresh(): Boolean = forceRefresh

    override val isPreLoad get() = preLoad

    // Both paths read the charity straight from the repository.
    @Throws(IOException::class)
    override fun fetchRemote(): Charity? = loadLocal()

    @Throws(IOException::class)
    override fun loadLocal(): Charity? = repo.fetch(userId)

    /**
     * Whatever fetch returns, including null, is handed back unchanged by both fetchRemote and
     * loadLocal.
     */
    interface CharitySource {
        @Throws(IOException::class)
        fun fetch(userId: Long): Charity?
    }
}

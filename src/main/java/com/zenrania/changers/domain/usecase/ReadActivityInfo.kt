/*
 * Reads ActivityInfo for a chosen set of transaction types through the ReadEntity flow, delegating
 * to an ActivityInfoSource. loadLocal passes the types to the source's fetchRemote, and
 * fetchRemote passes them to its loadCached. As a result, ReadEntity's refresh branch uses the
 * source's fetchRemote, while its cached and fallback reads use the source's loadCached.
 */
package com.zenrania.changers.domain.usecase

import com.zenrania.changers.domain.model.activity.ActivityInfo
import com.zenrania.changers.domain.model.tracking.TransactionType
import com.zenrania.changers.storage.LongStore
import kotlinx.coroutines.CoroutineScope

class ReadActivityInfo(
    callback: ActivityInfoCallback,
    executor: CoroutineScope,
    mainThread: CoroutineScope,
    private val repo: ActivityInfoSource,
    override val lastUpdateTable: LongStore,
    override val lastFailureTable: LongStore,
    private val forceRefresh: Boolean = false,
    private val transactionType: Collection<TransactionType> = TransactionType.getAllTravelActivities().toList()
) : ReadEntity<Collection<ActivityInfo>>(
    callback,
    executor,
    mainThread
) {

    override val entityName = "ActivityInfo"

    /**
     * A true forceRefresh sends every perform through the refresh branch, ignoring both
     * timestamps.
     */
    override fun shouldForceRefresh() = forceRefresh

    override fun loadLocal() = repo.fetchRemote(transactionType)

    /**
     * loadCached never returns null, so the cache branch never falls back to loadLocal; a cache
     * that lacks a requested type reads the server itself.
     */
    override fun fetchRemote() = repo.loadCached(transactionType)

    interface ActivityInfoCallback : ReadCallback<Collection<ActivityInfo>>

    interface ActivityInfoSource {
        fun fetchRemote(transactions: Collection<TransactionType>): Collection<ActivityInfo>
        fun loadCached(transactions: Collection<TransactionType>): Collection<ActivityInfo>
    }
}

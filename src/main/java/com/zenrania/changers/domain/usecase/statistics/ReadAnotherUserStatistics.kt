/*
 * Reads another user's statistics by plugging two repository calls into ReadEntity. fetchRemote
 * calls the repository's loadStatistics, and loadLocal calls fetchStatistics, both with the userId
 * given at construction. The callback, both CoroutineScopes and the two LongStore tables go to the
 * base class unchanged, so this class only picks which repository method serves each side.
 */
package com.zenrania.changers.domain.usecase.statistics

import com.zenrania.changers.storage.LongStore
import com.zenrania.changers.domain.model.statistics.UserStatistics
import com.zenrania.changers.domain.usecase.ReadEntity
import kotlinx.coroutines.CoroutineScope
import java.io.IOException

class ReadAnotherUserStatistics(
    private val userId: Long,
    callback: ReadEntity.ReadCallback<UserStatistics>,
    executor: CoroutineScope,
    mainThread: CoroutineScope,
    private val repository: AnotherUserStatisticsRepository,
    lastUpdateTable: LongStore,
    lastFailureTable: LongStore,
    private val forceRefresh: Boolean = false,
    preLoad: Boolean = false
) : ReadEntity<UserStatistics>(callback, executor, mainThread) {
    /**
     * Returns null whenever the repository's loadStatistics does; the IOException is declared, not
     * caught here.
     */
    @Throws(IOException::class)
    override fun fetchRemote(): UserStatistics? {
        return repository.loadStatistics(userId)
    }

    override val entityName: String = "UserStatistics"
    override fun shouldForceRefresh(): Boolean = forceRefresh
    override val lastFailureTable: LongStore = lastFailureTable
    override val lastUpdateTable: LongStore = lastUpdateTable
    override val isPreLoad: Boolean = preLoad

    @Throws(IOException::class)
    override fun loadLocal(): UserStatistics? {
        return repository.fetchStatistics(userId)
    }

    /**
     * fetchStatistics serves loadLocal and loadStatistics serves fetchRemote; both may return
     * null.
     */
    interface AnotherUserStatisticsRepository {
        @Throws(IOException::class)
        fun fetchStatistics(userId: Long): UserStatistics?

        @Throws(IOException::class)
        fun loadStatistics(userId: Long): UserStatistics?
    }
}

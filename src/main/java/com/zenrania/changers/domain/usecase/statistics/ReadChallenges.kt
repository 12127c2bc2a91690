/*
 * Reads one window of challenges through ReadEntity. fetchRemote goes to the repository's
 * loadChallenges and loadLocal to fetchChallenges, both with the same fromPage and limit. The
 * callback, scopes and LongStore tables are handed to the base class unchanged, and
 * refreshInterval is overridden to one day.
 */
package com.zenrania.changers.domain.usecase.statistics

import com.zenrania.changers.storage.LongStore
import com.zenrania.changers.domain.model.statistics.Challenge
import com.zenrania.changers.domain.usecase.ReadEntity
import kotlinx.coroutines.CoroutineScope
import java.io.IOException
import java.util.concurrent.TimeUnit

class ReadChallenges(
    callback: ReadEntity.ReadCallback<List<Challenge>>,
    executor: CoroutineScope,
    mainThread: CoroutineScope,
    private val repository: ChallengeRepository,
    lastUpdateTable: LongStore,
    lastFailureTable: LongStore,
    private val forceRefresh: Boolean = false,
    preLoad: Boolean = false,
    private val fromPage: Int,
    private val limit: Int
) : ReadEntity<List<Challenge>>(callback, executor, mainThread) {
    override fun fetchRemote(): List<Challenge> {
        val challenges = repository.loadChallenges(fromPage, limit)
        return challenges
    }

    /**
     * Names the window by its bounds, so different windows get different names; for example,
     * fromPage 2 and limit 10 give "Challenge[from=2,to=12]".
     */
    override val entityName: String = "Challenge[from=${fromPage},to=${fromPage + limit}]"
    override fun shouldForceRefresh(): Boolean = forceRefresh
    override val lastFailureTable: LongStore = lastFailureTable
    override val lastUpdateTable: LongStore = lastUpdateTable
    override val isPreLoad: Boolean = preLoad

    @Throws(IOException::class)
    override fun loadLocal(): List<Challenge> {
        return repository.fetchChallenges(fromPage, limit)
    }

    /**
     * One day, 86,400,000 ms, recomputed on each get.
     */
    override val refreshInterval: Long
        get() = TimeUnit.DAYS.toMillis(1)

    /**
     * Unlike fetchChallenges, loadChallenges declares no IOException.
     */
    interface ChallengeRepository {
        @Throws(IOException::class)
        fun fetchChallenges(fromPage: Int, limit: Int): List<Challenge>

        fun loadChallenges(fromPage: Int, limit: Int): List<Challenge>
    }
}

package com.zenrania.changers.domain.usecase.settings

import com.zenrania.changers.storage.LongStore
import com.zenrania.changers.storage.Storage
import com.zenrania.changers.domain.model.profile.UserReferral
import com.zenrania.changers.domain.usecase.ReadEntity
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope

/**
 * UserReferral reader built on ReadEntity. Remote and local paths map to the repository's load()
 * and read().
 */
class ReadUserReferral(
	callback: ReadEntity.ReadCallback<UserReferral>, executor: CoroutineScope,
	mainThread: CoroutineScope,
	private val repository: Storage<UserReferral>,
	private val lastUpdateTable: LongStore,
	private val lastFailureTable: LongStore,
	private val forceRefresh: Boolean = false,
	private val preLoad: Boolean = true
) : ReadEntity<UserReferral>(callback, executor, mainThread) {

    override val entityName = "UserReferral"

    override fun shouldForceRefresh() = forceRefresh

    override fun getLastFailureTable(): LongStore = lastFailureTable

    override fun getLastUpdateTable(): LongStore = lastUpdateTable

    /**
     * The constructor defaults preLoad to true here, unlike ReadProfile, where it defaults to
     * false.
     */
    override fun isPreLoad() = preLoad

    /**
     * Ten seconds becomes 10,000 ms. Only this reader overrides the refresh interval.
     */
    override fun getRefreshInterval() = TimeUnit.SECONDS.toMillis(10L)

    override fun fetchRemote() = repository.load()

    @Throws(IOException::class)
    override fun loadLocal() = repository.read()
}

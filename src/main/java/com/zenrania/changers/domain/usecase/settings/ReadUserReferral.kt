package com.zenrania.changers.domain.usecase.settings

import com.zenrania.changers.storage.LongStore
import com.zenrania.changers.storage.Storage
import com.zenrania.changers.domain.model.profile.UserReferral
import com.zenrania.changers.domain.usecase.ReadEntity
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope

/**
 * Fits a UserReferral into the ReadEntity read flow, reading the remote copy with the storage's
 * load() and the local one with read(), and setting the base class's timing through a preload flag
 * that defaults to true and a fixed refresh interval.
 */
class ReadUserReferral(
	callback: ReadEntity.ReadCallback<UserReferral>, executor: CoroutineScope,
	mainThread: CoroutineScope,
	private val repository: Storage<UserReferral>,
	override val lastUpdateTable: LongStore,
	override val lastFailureTable: LongStore,
	private val forceRefresh: Boolean = false,
	private val preLoad: Boolean = true
) : ReadEntity<UserReferral>(callback, executor, mainThread) {

    override val entityName = "UserReferral"

    override fun shouldForceRefresh() = forceRefresh

    override val isPreLoad get() = preLoad

    /**
     * TimeUnit.SECONDS.toMillis(10L) gives 10000, so the interval is ten seconds expressed in
     * milliseconds.
     */
    override val refreshInterval get() = TimeUnit.SECONDS.toMillis(10L)

    override fun fetchRemote() = repository.load()

    @Throws(IOException::class)
    override fun loadLocal() = repository.read()
}

/*
 * Fits a list of TrackingStatus values into the ReadEntity read flow, with fetchRemote mapped to
 * the storage's load() and loadLocal to its read(), and the entity name and LongStore tables
 * handed to the base class as overrides.
 */
package com.zenrania.changers.domain.usecase.settings

import com.zenrania.changers.storage.LongStore
import com.zenrania.changers.storage.Storage
import com.zenrania.changers.domain.model.tracking.TrackingStatus
import com.zenrania.changers.domain.usecase.ReadEntity
import java.io.IOException
import kotlinx.coroutines.CoroutineScope

class ReadTrackingSources(
	callback: ReadEntity.ReadCallback<List<TrackingStatus>>, executor: CoroutineScope,
	mainThread: CoroutineScope,
	private val repository: Storage<List<TrackingStatus>>,
	override val lastUpdateTable: LongStore,
	override val lastFailureTable: LongStore,
	private val forceRefresh: Boolean = false
) : ReadEntity<List<TrackingStatus>>(callback, executor, mainThread) {

    override val entityName = "TrackingStatuses"

    /**
     * Only forceRefresh can be set here; isPreLoad and refreshInterval are not overridden, so the
     * base class's values apply.
     */
    override fun shouldForceRefresh() = forceRefresh

    override fun fetchRemote() = repository.load()

    @Throws(IOException::class)
    override fun loadLocal() = repository.read()
}

/*
 * Plugs the stored fuel-type list into the ReadEntity read flow by supplying its loaders, refresh
 * flags, timestamp stores and entity name.
 */
package com.zenrania.changers.domain.usecase.settings

import com.zenrania.changers.storage.LongStore
import com.zenrania.changers.storage.Storage
import com.zenrania.changers.domain.model.carsettings.FuelType
import com.zenrania.changers.domain.usecase.ReadEntity
import java.io.IOException
import kotlinx.coroutines.CoroutineScope

class ReadCarTypesList(
    callback: ReadEntity.ReadCallback<List<FuelType>>,
    executor: CoroutineScope,
    mainThread: CoroutineScope,
    private val repository: Storage<List<FuelType>>,
    override val lastUpdateTable: LongStore,
    override val lastFailureTable: LongStore,
    private val forceRefresh: Boolean = false,
    preLoad: Boolean = false
) : ReadEntity<List<FuelType>>(callback, executor, mainThread) {
    /**
     * preLoad and forceRefresh are fixed at construction and both default to false.
     */
    override val isPreLoad = preLoad
    /**
     * Both loaders use the same repository: the remote path calls load and the local path calls
     * read.
     */
    override fun fetchRemote(): List<FuelType>? = repository.load()

    @Throws(IOException::class)
    override fun loadLocal(): List<FuelType>? = repository.read()

    override fun shouldForceRefresh(): Boolean = forceRefresh

    override val entityName: String = "CarType"
}

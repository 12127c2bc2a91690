/*
 * Reads OrganisationStatistics through ReadEntity using one Storage: fetchRemote returns its load
 * result and loadLocal its read result, both non-null. The callback, both CoroutineScopes, the two
 * LongStore tables and the forceRefresh and preLoad flags go to the base class unchanged.
 */
package com.zenrania.changers.domain.usecase.statistics

import com.zenrania.changers.storage.LongStore
import com.zenrania.changers.storage.Storage
import com.zenrania.changers.domain.model.statistics.OrganisationStatistics
import com.zenrania.changers.domain.usecase.ReadEntity
import kotlinx.coroutines.CoroutineScope
import java.io.IOException

class ReadOrganisationStatistics(
    callback: ReadEntity.ReadCallback<OrganisationStatistics>,
    executor: CoroutineScope,
    mainThread: CoroutineScope,
    private val repository: Storage<OrganisationStatistics>,
    lastUpdateTable: LongStore,
    lastFailureTable: LongStore,
    private val forceRefresh: Boolean = false,
    preLoad: Boolean = false
) : ReadEntity<OrganisationStatistics>(callback, executor, mainThread) {
    override fun fetchRemote(): OrganisationStatistics {
        return repository.load()
    }

    override val entityName: String = "OrganisationStatistics"
    /**
     * Fixed at construction from forceRefresh, which defaults to false.
     */
    override fun shouldForceRefresh(): Boolean = forceRefresh
    override val lastFailureTable: LongStore = lastFailureTable
    override val lastUpdateTable: LongStore = lastUpdateTable
    override val isPreLoad: Boolean = preLoad

    /**
     * An IOException from read is declared and left for the caller.
     */
    @Throws(IOException::class)
    override fun loadLocal(): OrganisationStatistics {
        return repository.read()
    }


}

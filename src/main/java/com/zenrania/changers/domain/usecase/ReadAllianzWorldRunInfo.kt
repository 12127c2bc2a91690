/*
 * Reads one AllianzWorldRunInfo from a Storage through ReadEntity, with the default intervals and
 * no forced refresh or preload.
 */
package com.zenrania.changers.domain.usecase

import com.zenrania.changers.domain.model.allianzworldrun.AllianzWorldRunInfo
import com.zenrania.changers.storage.LongStore
import com.zenrania.changers.storage.Storage
import kotlinx.coroutines.CoroutineScope

class ReadAllianzWorldRunInfo(
    callback: ReadCallback<AllianzWorldRunInfo>,
    backgroundScope: CoroutineScope,
    mainScope: CoroutineScope,
    private val repository: Storage<AllianzWorldRunInfo>,
    override val lastUpdateTable: LongStore,
    override val lastFailureTable: LongStore
) : ReadEntity<AllianzWorldRunInfo>(
    callback,
    backgroundScope,
    mainScope
) {

    override val entityName = "AllianzWorldRunInfo"

    /**
     * Storage.read serves the refresh branch, and a non-null result stamps the update time.
     */
    override fun loadLocal() = repository.read()

    /**
     * Storage.load serves the cached reads and the fallback after a failed refresh.
     */
    override fun fetchRemote() = repository.load()
}

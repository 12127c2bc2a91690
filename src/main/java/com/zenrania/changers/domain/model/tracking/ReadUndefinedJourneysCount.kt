/*
 * Reads the undefined-journey count through ReadEntity, backed by a Storage of Int. Local loads
 * use read() and remote fetches use load(). The base class receives the callback and the scopes,
 * and lastUpdateTable and lastFailureTable are handed over as overrides.
 */
package com.zenrania.changers.domain.model.tracking

import com.zenrania.changers.storage.LongStore
import com.zenrania.changers.storage.Storage
import com.zenrania.changers.domain.usecase.ReadEntity
import com.zenrania.changers.domain.usecase.ReadEntity.ReadCallback
import java.io.IOException
import kotlinx.coroutines.CoroutineScope

class ReadUndefinedJourneysCount constructor(
    callback: ReadCallback<Int>,
    executor: CoroutineScope,
    mainThread: CoroutineScope,
    private val repository: Storage<Int>,
    override val lastUpdateTable: LongStore,
    override val lastFailureTable: LongStore,
    private val forceRefresh: Boolean
) : ReadEntity<Int>(callback, executor, mainThread) {

    override val entityName: String = "UndefinedJourneysCount"

    @Throws(IOException::class)
    override fun loadLocal(): Int = repository.read()

    override fun fetchRemote(): Int = repository.load()

    /**
     * The flag is fixed per instance at construction.
     */
    override fun shouldForceRefresh(): Boolean = forceRefresh
}

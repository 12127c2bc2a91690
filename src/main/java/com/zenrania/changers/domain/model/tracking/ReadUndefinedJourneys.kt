/*
 * Reads one page of undefined journeys as a ReadEntity use case, passing the callback and both
 * coroutine scopes to the base class. The local load and the remote fetch both call the
 * repository's fetchPage with the same offset and limit. So whichever path ReadEntity takes, the
 * result is that page.
 */
package com.zenrania.changers.domain.model.tracking

import com.zenrania.changers.storage.LongStore
import com.zenrania.changers.domain.usecase.ReadEntity
import com.zenrania.changers.domain.usecase.ReadEntity.ReadCallback
import java.io.IOException
import kotlinx.coroutines.CoroutineScope

class ReadUndefinedJourneys constructor(
    callback: ReadCallback<List<UndefinedJourney>>,
    executor: CoroutineScope,
    mainThread: CoroutineScope,
    private val repository: UndefinedJourneyRepository,
    private val offset: Int,
    private val limit: Int,
    override val lastUpdateTable: LongStore,
    override val lastFailureTable: LongStore,
) : ReadEntity<List<UndefinedJourney>>(callback, executor, mainThread) {

    override val entityName: String = "UndefinedJourneys"

    @Throws(IOException::class)
    override fun loadLocal(): List<UndefinedJourney> =  repository.fetchPage(offset, limit)

    @Throws(IOException::class)
    override fun fetchRemote(): List<UndefinedJourney> =  repository.fetchPage(offset, limit)

    /**
     * An IOException from fetchPage propagates out of either path.
     */
    interface UndefinedJourneyRepository {

        @Throws(IOException::class)
        fun fetchPage(offset: Int, limit: Int): List<UndefinedJourney>
    }
}

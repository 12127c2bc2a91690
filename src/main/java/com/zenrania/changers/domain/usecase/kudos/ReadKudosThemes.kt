/*
 * Adapts kudos themes to the ReadEntity base class, which receives the callback, both scopes and
 * the two LongStore tables through its overridden properties. The remote and local hooks both read
 * the same Storage, so each returns whatever themes list that storage holds.
 */
package com.zenrania.changers.domain.usecase.kudos

import com.zenrania.changers.storage.LongStore
import com.zenrania.changers.storage.Storage
import com.zenrania.changers.domain.model.kudos.KudosTheme
import com.zenrania.changers.domain.usecase.ReadEntity
import java.io.IOException
import kotlinx.coroutines.CoroutineScope

class ReadKudosThemes(
        callback: ReadEntity.ReadCallback<ArrayList<KudosTheme>>,
        backgroundContext: CoroutineScope,
        mainContext: CoroutineScope,
        override val lastUpdateTable: LongStore,
        override val lastFailureTable: LongStore,
        private val repository: Storage<ArrayList<KudosTheme>>
) : ReadEntity<ArrayList<KudosTheme>>(callback, backgroundContext, mainContext) {

    override val entityName = "KudosThemes"

    /**
     * fetchRemote and loadLocal make the identical repository.read() call, so choosing between
     * them makes no difference here.
     */
    @Throws(IOException::class)
    override fun fetchRemote() = repository.read()

    @Throws(IOException::class)
    override fun loadLocal() = repository.read()
}

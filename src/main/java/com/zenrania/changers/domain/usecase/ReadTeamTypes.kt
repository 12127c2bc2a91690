/*
 * Plugs the team-type list into ReadEntity. It passes the callback and both coroutine scopes to
 * the base class, and supplies the entity name, the two timestamp stores and a force-refresh flag
 * fixed at construction. It also supplies the remote and local reads, both served by one Storage.
 */
package com.zenrania.changers.domain.usecase

import com.zenrania.changers.domain.model.challenge.TeamType
import com.zenrania.changers.storage.LongStore
import com.zenrania.changers.storage.Storage
import kotlinx.coroutines.CoroutineScope
import java.io.IOException

class ReadTeamTypes(
    callback: ReadEntity.ReadCallback<List<TeamType>>,
    executor: CoroutineScope,
    mainThread: CoroutineScope,
    private val repository: Storage<List<TeamType>>,
    override val lastUpdateTable: LongStore,
    override val lastFailureTable: LongStore,
    private val forceRefresh: Boolean
) :
    ReadEntity<List<TeamType>>(callback, executor, mainThread) {

    override val entityName: String
        get() = "TeamType"

    override fun shouldForceRefresh(): Boolean {
        return forceRefresh
    }

    override fun fetchRemote(): List<TeamType> {
        return repository.load()
    }

    /**
     * Only the local read declares IOException; the remote path through load() declares none here.
     */
    @Throws(IOException::class)
    override fun loadLocal(): List<TeamType> {
        return repository.read()
    }

}

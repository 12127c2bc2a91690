/*
 * Plugs a single user's team list into ReadEntity, passing it the callback and both scopes and
 * supplying a fixed force-refresh flag, the timestamp stores and both reads. The reads go through
 * the nested UserTeamsRepository, and each call is scoped by the userId given at construction.
 */
package com.zenrania.changers.domain.usecase

import com.zenrania.changers.domain.model.challenge.UserTeam
import com.zenrania.changers.storage.LongStore
import kotlinx.coroutines.CoroutineScope
import java.io.IOException

class ReadUserTeams(
    callback: ReadEntity.ReadCallback<List<UserTeam>>,
    executor: CoroutineScope,
    mainThread: CoroutineScope,
    private val repository: UserTeamsRepository,
    override val lastUpdateTable: LongStore,
    override val lastFailureTable: LongStore,
    private val forceRefresh: Boolean,
    private val userId: Long
) : ReadEntity<List<UserTeam>>(callback, executor, mainThread) {

    /**
     * Reported as Team, although the list holds UserTeam values.
     */
    override val entityName: String
        get() = "Team"

    override fun shouldForceRefresh(): Boolean {
        return forceRefresh
    }

    @Throws(IOException::class)
    override fun fetchRemote(): List<UserTeam> {
        return repository.loadLocal(userId)
    }

    @Throws(IOException::class)
    override fun loadLocal(): List<UserTeam> {
        return repository.fetchRemote(userId)
    }

    /**
     * The contract this use case needs from its data layer; both calls take the user id and may
     * throw IOException.
     */
    interface UserTeamsRepository {
        @Throws(IOException::class)
        fun fetchRemote(userId: Long): List<UserTeam>
        @Throws(IOException::class)
        fun loadLocal(userId: Long): List<UserTeam>
    }
}

/*
 * Holds at most one ChallengeCredentials in memory behind the Repository interface, shared through
 * getInstance. Calling save replaces the held value, findAll and findById read it back, and clear
 * empties it.
 */
package com.zenrania.changers.data.challenge

import com.zenrania.changers.domain.model.challenge.ChallengeCredentials
import com.zenrania.changers.storage.Repository

class ChallengeCredentialsStore: Repository<ChallengeCredentials> {
    private var credentials: ChallengeCredentials? = null

    companion object {
        private val instance = ChallengeCredentialsStore()
        fun getInstance() = instance
    }

    override fun clear() {
        credentials = null
    }

    override fun findAll(): List<ChallengeCredentials> {
        return credentials?.let { listOf(it) } ?: emptyList()
    }

    /**
     * The id is ignored: this returns the last saved value, or null before any save or after
     * clear.
     */
    override fun findById(id: Long): ChallengeCredentials? {
        return credentials
    }

    override fun save(entity: ChallengeCredentials): Long {
        credentials = entity
        return 0L
    }

    override fun saveAll(entities: Collection<ChallengeCredentials>): List<Long> {
        throw UnsupportedOperationException("NOT IMPLEMENTED")
    }
}

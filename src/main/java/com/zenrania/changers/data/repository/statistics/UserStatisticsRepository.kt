/*
 * Fetches user statistics from the web API for any user id, and keeps only the most recently
 * fetched result in the database. read and load work on the first cached profile's user. read
 * always goes to the network, while load looks up the cache by that user's id. Because every
 * successful fetch replaces the cache, fetching another user's statistics makes load return null
 * until the current user's are fetched again.
 */
package com.zenrania.changers.data.repository.statistics

import com.zenrania.changers.storage.Storage
import com.zenrania.changers.data.couchbase.profile.ProfileDocumentMapper
import com.zenrania.changers.data.charity.UserStatisticsDao
import com.zenrania.changers.data.web.statistics.StatsWebApi
import com.zenrania.changers.domain.model.statistics.UserStatistics
import com.zenrania.changers.domain.usecase.statistics.ReadAnotherUserStatistics
import com.couchbase.lite.Database
import retrofit2.Retrofit

class UserStatisticsRepository(
    private val authTokenRepository: Storage<String>,
    couchbase: Database,
    activityClient: Retrofit
) : Storage<UserStatistics>, ReadAnotherUserStatistics.AnotherUserStatisticsRepository {
    private val webApi = StatsWebApi(activityClient)
    private val cache = UserStatisticsDao(couchbase)
    private val profileCache = ProfileDocumentMapper(couchbase)

    override fun fetchStatistics(userId: Long): UserStatistics? {
        // Throws if no token has been stored.
        val token = authTokenRepository.load()!!

        val call = webApi.getUserStatistics(token, userId)
        val response = call.execute()

        if(response.isSuccessful) {
            val statistics = response.body()
            statistics?.let {
                // The cache holds one entry at most. The new statistics replace whatever was
                // cached, whichever user they belong to.
                cache.clear()
                cache.save(it)
            }

            return statistics
        } else {
            throw webApi.mapResponseError(response, call)
        }
    }

    override fun loadStatistics(userId: Long): UserStatistics? {
        // Goes to the network too, so it blocks and throws just like fetchStatistics.
        return fetchStatistics(userId)
    }

    override fun read(): UserStatistics? {
        // Returns null without a request when there is no cached profile or user.
        return profileCache.findAll().firstOrNull()?.user?.let {
            fetchStatistics(it.id)
        }
    }

    override fun load(): UserStatistics? {
        return profileCache.findAll().firstOrNull()?.user?.id?.let {
            // Finds nothing unless the last successful fetch was for this same user id.
            cache.findById(it)
        }
    }

    override fun write(entity: UserStatistics) {
        // Always throws, so this storage is read-only.
        throw NotImplementedError("We don't allow saving")
    }
}

/*
 * Pages through challenges from the statistics web API and keeps the latest fetched batch in the
 * local database. fetchChallenges turns the caller's page and page size into a server page number,
 * a total item count and a number of leading items to discard, then hands these to fetchPages.
 * fetchPages keeps requesting consecutive server pages until it has enough items, and saves them
 * in one go. loadChallenges reads the cache only, sorted newest start date first. Both fetch paths
 * need an auth token already stored, and throw otherwise.
 */
package com.zenrania.changers.data.repository.statistics

import com.zenrania.changers.storage.Storage
import com.zenrania.changers.data.charity.ChallengeMapper
import com.zenrania.changers.data.web.statistics.StatsWebApi
import com.zenrania.changers.domain.model.statistics.Challenge
import com.zenrania.changers.domain.usecase.statistics.ReadChallenges
import com.couchbase.lite.Database
import retrofit2.Retrofit
import kotlin.math.min

class ChallengeRepository(
    private val authStorage: Storage<String>,
    couchbase: Database,
    activityWebClient: Retrofit
) : ReadChallenges.ChallengeRepository {

    private val webApi = StatsWebApi(activityWebClient)
    private val cache = ChallengeMapper(couchbase)

    override fun fetchChallenges(page: Int, pageSize: Int): List<Challenge> {
        // Throws if no token has been stored.
        val token = authStorage.load()!!
        // The server is paged by at most 3, so map the caller's page onto server pages.
        val serverPageSize = min(pageSize, 3)
        // Example: page 2, pageSize 5 gives serverPageSize 3, skip 5, offset 2 and server page 2,
        // which starts at item 3. fetchPages then collects at least 7 items (3 to 11). Dropping 2
        // and taking 5 leaves items 5 to 9.
        val skip = (page - 1) * pageSize
        val offset = skip % serverPageSize
        return fetchPages(token, skip / serverPageSize + 1, pageSize + offset)
            .drop(offset)
            .take(pageSize)
    }

    override fun loadChallenges(page: Int, pageSize: Int): List<Challenge> {
        return cache
            .findAll()
            .sortedWith(ChallengeComparator())
            .let {
                // An empty cache returns the empty list, because subList with lastIndex -1 would
                // fail.
                if(it.isNotEmpty()) {
                    // page is 1-based. A start past the end is clamped to the last item, so 4
                    // cached items with page 3 and size 2 give only item 3.
                    val start = ((page - 1) * pageSize).coerceAtMost(it.lastIndex)
                    it.subList(start, (start + pageSize).coerceAtMost(it.size))
                } else {
                    it
                }
            }
    }

    // Requests further pages until pageSize challenges are collected or no next page exists
    private fun fetchPages(
        token: String,
        page: Int,
        pageSize: Int,
        list: List<Challenge> = emptyList()
    ): List<Challenge> {
        // pageSize is the total still wanted, so each request asks for at most 3 items. The server
        // pages are assumed to keep that size as the page number grows.
        val call = webApi.getChallenges(
            token,
            page,
            min(pageSize, 3)
        )

        // execute() runs the request synchronously and blocks the calling thread.
        val response = call.execute()
        val data = response.body()

        if (response.isSuccessful && data != null) {
            // A null data field counts as an empty page, and the accumulated list is passed on to
            // the next recursive call.
            val combinedList = list + data.data.orEmpty()
            if (data.nextPageUrl != null && combinedList.size < pageSize) {
                return fetchPages(token, page + 1, pageSize, combinedList)
            } else {
                // Only the final combined list is saved. Any page failure throws before anything
                // is cached.
                cache.saveAll(combinedList)
                return combinedList
            }
        } else {
            throw webApi.mapResponseError(response, call)
        }
    }

    /**
     * Passing b before a reverses the natural order, so later start dates sort first.
     */
    class ChallengeComparator : Comparator<Challenge> {
        override fun compare(a: Challenge, b: Challenge): Int =
            compareValues(b.startDate, a.startDate)
    }
}

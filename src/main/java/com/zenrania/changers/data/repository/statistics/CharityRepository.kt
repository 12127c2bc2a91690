/*
 * Reads the user's charity from the statistics web API and keeps a single-entry local copy in the
 * database. fetch looks it up by a given id, while read uses the stored profile's user id. Both
 * replace the cached copy on success, and load returns that copy without any network call. Writing
 * is refused, and both network paths need a stored token.
 */
package com.zenrania.changers.data.repository.statistics

import com.zenrania.changers.storage.Storage
import com.zenrania.changers.data.charity.CharityRepository as CharityDocumentMapper
import com.zenrania.changers.data.web.statistics.StatsWebApi
import com.zenrania.changers.domain.model.profile.Profile
import com.zenrania.changers.domain.model.statistics.Charity
import com.zenrania.changers.domain.usecase.statistics.ReadUserCharity
import com.couchbase.lite.Database
import retrofit2.Retrofit

class CharityRepository(
    private val authTokenRepo: Storage<String>,
    private val profileRepository: Storage<Profile>,
    couchbase: Database,
    activitiesWebClient: Retrofit
) : Storage<Charity>, ReadUserCharity.CharitySource {

    private val cache = CharityDocumentMapper(couchbase)
    private val webApi: StatsWebApi = StatsWebApi(activitiesWebClient)

    override fun fetch(id: Long): Charity? {
        // Throws if no token has been stored.
        val token = authTokenRepo.load()!!
        val call = webApi.getCharity(token, id)
        val response = call.execute()

        if (response.isSuccessful) {
            // clear() before save() keeps at most one charity cached, which is what load relies
            // on. A successful response with no body returns null and leaves the cache untouched.
            response.body()?.let {
                cache.clear()
                cache.save(it)
            }
            return response.body()
        } else {
            // An HTTP error is turned into an exception by the web API wrapper rather than
            // returned as null.
            throw webApi.mapResponseError(response, call)
        }
    }

    override fun read(): Charity? {
        val token = authTokenRepo.load()!!
        // Needs a stored profile, otherwise this throws.
        val profile = profileRepository.load()!!
        val id = profile.user.id

        val call = webApi.getCharity(token, id)

        val response = call.execute()
        if (response.isSuccessful) {
            response.body()?.let {
                cache.clear()
                cache.save(it)
            }
            return response.body()
        } else {
            throw webApi.mapResponseError(response, call)
        }
    }

    override fun load(): Charity? {
        // Returns the cached charity from the last successful fetch or read, or null if there is
        // none.
        return cache.findAll().firstOrNull()
    }

    override fun write(entity: Charity) {
        // Always throws, so this storage is read-only for callers.
        throw NotImplementedError("We don't allow that.")
    }
}

/*
 * Fetches statistics for the current user's organisation and keeps one cached copy in the
 * database. The organisation id comes from the first cached profile, so a profile must be stored
 * before read is called. read needs the network and replaces the cache, while load only looks up
 * the cached entry for that organisation. Writing is refused.
 */
package com.zenrania.changers.data.repository.statistics

import com.zenrania.changers.storage.Storage
import com.zenrania.changers.data.couchbase.profile.ProfileDocumentMapper
import com.zenrania.changers.data.charity.OrganisationStatisticsRepository as OrganisationStatisticsDocumentMapper
import com.zenrania.changers.data.web.statistics.StatsWebApi
import com.zenrania.changers.domain.model.statistics.OrganisationStatistics
import com.couchbase.lite.Database
import retrofit2.Retrofit

class OrganisationStatisticsRepository(
    private val authTokenRepository: Storage<String>,
    couchbase: Database,
    activityClient: Retrofit
) : Storage<OrganisationStatistics> {
    private val webApi = StatsWebApi(activityClient)
    private val cache = OrganisationStatisticsDocumentMapper(couchbase)
    private val profileCache = ProfileDocumentMapper(couchbase)

    override fun read(): OrganisationStatistics? {
        val token = authTokenRepository.load()!!
        // Throws if no profile is cached or the profile has no organisation.
        val organisationId = profileCache.findAll().firstOrNull()!!.organisation!!.id

        val call = webApi.getOrganisationStatistics(token, organisationId)
        val response = call.execute()

        if(response.isSuccessful) {
            val statistics = response.body()
            statistics?.let {
                // Clearing first keeps only the latest organisation statistics cached. A null body
                // skips this and read returns null.
                cache.clear()
                cache.save(it)
            }

            return response.body()
        } else {
            throw webApi.mapResponseError(response, call)
        }
    }

    override fun load(): OrganisationStatistics? {
        // Returns null instead of throwing when there is no profile or organisation, or when
        // nothing is cached for that id.
        return profileCache.findAll().firstOrNull()?.organisation?.let {
            cache.findById(it.id)
        }
    }

    override fun write(entity: OrganisationStatistics) {
        // Always throws, so this storage is read-only.
        throw NotImplementedError("We don't allow saving")
    }
}

/*
 * Provides the tracking status list from a Couchbase-backed cache, with an authenticated network
 * fetch as the fallback. read always goes to the network and refreshes the cache; load returns
 * cached rows when there are any and calls read otherwise; write only saves to the cache. An empty
 * cache counts as no cache, so load with nothing cached needs a token in authStorage.
 */
package com.zenrania.changers.data.repository.settings

import com.zenrania.changers.storage.Storage
import com.zenrania.changers.data.couchbase.TrackingStatusRepository as TrackingStatusDatabase
import com.zenrania.changers.domain.usecase.settings.EnableSolvaRen.EmptyTokenException
import com.zenrania.changers.data.web.settings.TrackingSourceService
import com.zenrania.changers.domain.model.tracking.TrackingStatus
import com.couchbase.lite.Database
import retrofit2.Retrofit

class TrackingStatusRepository(
    private val authStorage: Storage<String>,
    database: Database,
    retrofitClient: Retrofit,
) : Storage<List<TrackingStatus>> {

    private val statusDatabase = TrackingStatusDatabase(database)
    private val api = TrackingSourceService(retrofitClient)

    // Null when nothing is cached yet
    private fun getCachedStatuses() = statusDatabase.findAll().takeUnless { it.isEmpty() }

    private fun cacheStatuses(statuses: List<TrackingStatus>) = statusDatabase.saveAll(statuses)

    override fun read(): List<TrackingStatus> {
        // A missing token fails fast with EmptyTokenException before any request is built.
        val token = authStorage.load() ?: throw EmptyTokenException()
        val call = api.listTrackingSources2(token)
        val response = call?.execute()
        val body = response?.body()
        if (response == null || !response.isSuccessful || body == null || !body.isSuccessful) {
            throw api.mapResponseError(response!!, call)
        }
        // Fresh results are saved before they are returned, so a later load can serve them from
        // the cache instead of the network.
        cacheStatuses(body.data!!)
        return body.data
    }

    override fun load() = getCachedStatuses() ?: read()

    override fun write(entity: List<TrackingStatus>) { statusDatabase.saveAll(entity) }
}

/*
 * Supplies activity info for a set of transaction types from a local Couchbase copy, falling back
 * to the server. loadCached filters the stored entries and calls fetchRemote when any requested
 * type is absent. fetchRemote replaces the whole local copy with the server's list before
 * filtering it. Types still missing after a fetch raise ActivitiesInfoNotFoundException.
 */
package com.zenrania.changers.data.repository.activity

import android.util.Log
import com.zenrania.changers.storage.Storage
import com.zenrania.changers.data.couchbase.ActivityInfoMapper
import com.zenrania.changers.domain.usecase.settings.EnableSolvaRen.EmptyTokenException
import com.zenrania.changers.data.web.activity.ActivityInfoApi
import com.zenrania.changers.data.web.shared.BearerAuthHeaders
import com.zenrania.changers.domain.model.activity.ActivityInfo
import com.zenrania.changers.domain.model.tracking.TransactionType
import com.zenrania.changers.domain.usecase.ReadActivityInfo
import com.couchbase.lite.Database
import retrofit2.Retrofit
import java.io.IOException

class ActivityInfoRepo(
    private val authStorageService: Storage<String>,
    couchbase: Database,
    sstClient: Retrofit
) : ReadActivityInfo.ActivityInfoSource {

    private val mapper = ActivityInfoMapper(couchbase)
    private val api = ActivityInfoApi(sstClient)

    @Throws(ActivitiesInfoNotFoundException::class, EmptyTokenException::class, IOException::class)
    override fun fetchRemote(mobilityTypes: Collection<TransactionType>): Collection<ActivityInfo> {
        // A missing token stops the method before any request is built.
        val token = authStorageService.load() ?: throw EmptyTokenException()

        val response = api.fetchActivityInfo(
            BearerAuthHeaders.bearerHeader(token)
        )

        val result = response.execute()
        val data = result.body()

        // An HTTP failure, a null body, or a body that reports failure all go through the API's
        // error mapper.
        if (!result.isSuccessful || data == null || !data.isSuccessful) {
            throw api.mapResponseError(result, response)
        }

        // The cache is cleared and refilled with every returned entry, not only the requested
        // types, so later loadCached calls for other types can be served locally.
        mapper.clear()
        mapper.saveAll(data.data!!)

        val filtered = data.data!!.filter { mobilityTypes.contains(it.activityId) }
        // Example: requesting three types when the server lists two of them gives a filtered size
        // of 2, which is less than 3, so the exception names the one missing type.
        if(mobilityTypes.size > filtered.size) {
            throw ActivitiesInfoNotFoundException(mobilityTypes.filter {
                type -> !filtered.map { it.activityId }.contains(type)
            })
        } else {
            return filtered
        }
    }

    @Throws(ActivitiesInfoNotFoundException::class, EmptyTokenException::class, IOException::class)
    override fun loadCached(mobilityTypes: Collection<TransactionType>): Collection<ActivityInfo> {
        Log.d("ActivityInfoRepo", "Loading activity info for ${mobilityTypes.map {it.name}}")
        val all = mapper.findAll()
        Log.d("ActivityInfoRepo", "Loaded ${all.map { it.activityId.name }}")

        val filtered = all.filter { mobilityTypes.contains(it.activityId) }
        Log.d("ActivityInfoRepo", "Loaded ${filtered.map { it.activityId.name }}")
        // Reload from the server when the local copy lacks any requested type
        if(filtered.size < mobilityTypes.size) {
            return fetchRemote(mobilityTypes)
        } else {
            return filtered
        }
    }

    class ActivitiesInfoNotFoundException(missingTypes: Collection<TransactionType>):
        Exception("Activity info not found for types: [${missingTypes.map { "${it.name}, ${it.code}" }}]")
}

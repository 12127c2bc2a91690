/*
 * Serves custom activity categories as a read-only Storage. load returns the Couchbase copy, and
 * read fetches from the server with the stored token and replaces that copy. An empty local copy
 * makes load call read, so the first load goes to the network.
 */
package com.zenrania.changers.data.repository.activity

import com.zenrania.changers.storage.Storage
import com.zenrania.changers.data.couchbase.CustomActivityCategoryMapper
import com.zenrania.changers.domain.usecase.settings.EnableSolvaRen.EmptyTokenException
import com.zenrania.changers.data.web.activity.CustomActivityCategoryApi
import com.zenrania.changers.domain.model.activity.CustomActivityCategory
import com.couchbase.lite.Database
import retrofit2.Retrofit

class CustomActivityCategoryRepo(
    private val userTokenRepo: Storage<String>,
    couchbase: Database,
    retrofitClientSst: Retrofit
): Storage<List<CustomActivityCategory>> {

    private val mapper = CustomActivityCategoryMapper(couchbase)
    private val api = CustomActivityCategoryApi(retrofitClientSst)

    override fun read(): List<CustomActivityCategory> {
        val token = userTokenRepo.load() ?: throw EmptyTokenException()

        val response = api.fetchCategories(token)

        val result = response.execute()
        val data = result.body()

        // A failed status, a null body, or a body flagged unsuccessful is turned into an exception
        // by the API's mapper.
        if (!result.isSuccessful || data == null || !data.isSuccessful) {
            throw api.mapResponseError(result, response)
        }

        // The local copy is cleared first so that categories no longer returned by the server do
        // not remain.
        mapper.clear()
        mapper.saveAll(data.data!!)

        return data.data!!
    }

    override fun load(): List<CustomActivityCategory> {
        val all = mapper.findAll()

        // An empty local copy is refreshed from the server
        if(all.isEmpty()) {
            return read()
        } else {
            return all
        }
    }

    override fun write(entity: List<CustomActivityCategory>) {
        throw NotImplementedError("This method is not available from mobile clients")
    }
}

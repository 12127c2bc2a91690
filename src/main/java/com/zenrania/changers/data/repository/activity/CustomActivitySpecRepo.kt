/*
 * Provides the activity specs of one custom category, taken from a local repository when any are
 * stored and otherwise fetched from the server. A fetch stores two things: the habit builders
 * attached to the returned items, and the specs rebuilt with the requested category id. No clear
 * is called, so specs already stored are not removed before the new ones are saved.
 */
package com.zenrania.changers.data.repository.activity

import com.zenrania.changers.storage.Repository
import com.zenrania.changers.storage.Storage
import com.zenrania.changers.data.web.activity.CustomActivityCategoryApi
import com.zenrania.changers.domain.model.activity.CustomActivitySpec
import com.zenrania.changers.domain.model.activity.HabitBuilder
import com.zenrania.changers.domain.usecase.customactivity.ReadCustomActivitySpecs
import retrofit2.Retrofit
import java.io.IOException

class CustomActivitySpecRepo(
    private val credentialsRepo: Storage<String>,
    private val database: Repository<CustomActivitySpec>,
    private val habitDatabase: Repository<HabitBuilder>,
    sstApiClient: Retrofit
) : ReadCustomActivitySpecs.CustomActivitySpecsRepository {

    private val api = CustomActivityCategoryApi(sstApiClient)

    // Returns null when nothing is stored for the category
    private fun getCachedSpecs(categoryId: Long): List<CustomActivitySpec>? {
        val cachedSpecs = database.findAll().filter { it.categoryId == categoryId }

        return if(cachedSpecs.isEmpty()) {
            null
        } else {
            cachedSpecs
        }
    }

    @Throws(IOException::class)
    override fun fetchRemote(categoryId: Long): List<CustomActivitySpec> {
        // The token is assumed to be present; a null token makes the !! operator throw.
        val token: String = credentialsRepo.load()!!

        val response = api.fetchCategoryActivities(token, categoryId)

        val result = response.execute()
        val data = result.body()

        // Only the HTTP status is checked here, so a successful response with a null body yields
        // an empty list.
        return if (result.isSuccessful) {
            habitDatabase.saveAll(data?.data?.mapNotNull { it.habitBuilder }.orEmpty())

            // Each item is copied with categoryId set to the requested id rather than a value from
            // the response, and an item without a name throws.
            val specs = data?.data?.map { spec ->
                CustomActivitySpec(
                    spec.id,
                    spec.name!!,
                    categoryId,
                    spec.categoryData,
                    spec.default,
                    spec.restricted,
                    spec.enabled,
                    spec.featured,
                    spec.duration,
                    spec.maxQuantity,
                    spec.timeframe,
                    spec.recoins,
                    spec.editorial,
                    spec.co2Avoided,
                    spec.co2Emissions,
                    spec.order,
                    spec.usesQrCode,
                    spec.qrCode,
                    spec.editable,
                    spec.tags,
                    spec.completed,
                    spec.allowDuration
                )
            }.orEmpty()

            database.saveAll(specs)
            return specs
        } else {
            throw api.mapResponseError(result, response)
        }
    }

    @Throws(IOException::class)
    override fun loadLocal(categoryId: Long): List<CustomActivitySpec> {
        // Any stored spec for the category skips the network, so a category that is only partly
        // cached is not refreshed by this method.
        return getCachedSpecs(categoryId) ?: fetchRemote(categoryId)
    }
}

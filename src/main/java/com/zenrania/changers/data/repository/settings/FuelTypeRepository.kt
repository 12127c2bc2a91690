/*
 * Lists fuel types from the mobility settings service using the stored auth token. load always
 * goes to the network, and write is not implemented.
 */
package com.zenrania.changers.data.repository.settings

import com.zenrania.changers.storage.Storage
import com.zenrania.changers.data.web.settings.MobilitySettingsService
import com.zenrania.changers.domain.model.carsettings.FuelType
import retrofit2.Retrofit

class FuelTypeRepository(
    private val authStorageService: Storage<String>,
    private val activityClient: Retrofit
) : Storage<List<FuelType>> {

    private val api = MobilitySettingsService(activityClient)

    override fun read(): List<FuelType>? {
        val token = authStorageService.load()!!
        val call = api.fetchFuelTypes(token)
        val response = call.execute()
        val data = response.body()
        // Only the HTTP status is checked. A successful response with an empty body returns null
        // rather than throwing.
        return if (!response.isSuccessful) {
            throw api.mapResponseError(response, call)
        } else data
    }

    override fun load(): List<FuelType>? {
        return read()
    }

    override fun write(entity: List<FuelType>) {
        TODO("not implemented")
    }
}

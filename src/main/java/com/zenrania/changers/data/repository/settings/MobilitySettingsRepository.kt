/*
 * Reads and saves mobility settings through the mobility settings service, authenticated with the
 * stored token. Reads go straight to the network with no caching and retry on failed HTTP
 * responses. Writes send a single settings object and, on failure, throw UnknownException built
 * from the status code.
 */
package com.zenrania.changers.data.repository.settings

import com.zenrania.changers.storage.Storage
import com.zenrania.changers.data.repository.UnknownException
import com.zenrania.changers.data.web.errorhandling.ApiError
import com.zenrania.changers.data.web.settings.MobilitySettingsService
import com.zenrania.changers.domain.model.carsettings.MobilitySettings
import retrofit2.Retrofit

class MobilitySettingsRepository(
    private val authStorageService: Storage<String>,
    private val activityClient: Retrofit
) : Storage<List<MobilitySettings>> {

    private val api = MobilitySettingsService(activityClient)

    /**
     * With the default of 3, a request that keeps failing is sent four times back to back,
     * reloading the token each time. After that, the last response's mapped error is thrown.
     */
    private fun fetchWithRetry(retries: Int = 3): List<MobilitySettings>? {
        val token = authStorageService.load()!!
        val call = api.fetchMobilitySettings(token)
        val response = call.execute()
        val data = response.body()
        return if (response.isSuccessful) {
            data
        } else {
            if (retries > 0) {
                fetchWithRetry(retries - 1)
            } else {
                throw api.mapResponseError(response, call)
            }
        }
    }

    override fun read(): List<MobilitySettings>? {
        return fetchWithRetry()
    }

    override fun load(): List<MobilitySettings>? {
        return read()
    }

    override fun write(entity: List<MobilitySettings>) {
        val token = authStorageService.load()!!
        // Only the first element is sent, and an empty list throws NoSuchElementException before
        // any request.
        val call = api.saveMobilitySettings(token, entity.first())
        val response = call.execute()
        if (!response.isSuccessful) {
            throw UnknownException(ApiError.fromCode(response.code()), call)
        }
    }

}

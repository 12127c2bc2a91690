/*
 * Fetches a count from the tracking API's journey-count endpoint and stores it in
 * prefs.coinBalance. load returns the cached prefs.maxStreak without a network call. Writing is
 * rejected with UnsupportedOperationException.
 */
package com.zenrania.changers.data.repository.tracking

import com.zenrania.changers.storage.Storage
import com.zenrania.changers.data.local.prefs.UserPreferences
import com.zenrania.changers.data.web.tracking.TrackingWebApi
import retrofit2.Retrofit

class ActivityCountRepository(
    private val storageService: Storage<String>,
    private val prefs: UserPreferences,
    private val activityClient: Retrofit
) : Storage<Int> {

    private val trackingApi = TrackingWebApi(activityClient)

    override fun read(): Int {
        val userToken = storageService.load()!!
        val call = trackingApi.getJourneyCount(userToken)
        val response = call.execute()
        val responseBody = response.body()
        if (response.isSuccessful && responseBody != null && responseBody.isSuccessful) {
            // Success needs both the HTTP status and the envelope flag. A null data field then
            // throws NullPointerException, and a missing token fails earlier in the same way.
            val coinBalance = responseBody.data!!
            prefs.coinBalance = coinBalance
            return coinBalance
        } else {
            throw trackingApi.mapResponseError(response, call)
        }
    }

    override fun load(): Int {
        return prefs.maxStreak
    }

    override fun write(data: Int) {
        throw UnsupportedOperationException("unsupported operation")
    }
}

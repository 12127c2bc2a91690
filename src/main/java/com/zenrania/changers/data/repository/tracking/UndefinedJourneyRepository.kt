/*
 * Loads one page of undefined journeys from the tracking API for the stored user token. It returns
 * that page's list or throws the API's mapped error.
 */
package com.zenrania.changers.data.repository.tracking

import com.zenrania.changers.storage.Storage
import com.zenrania.changers.data.web.tracking.TrackingWebApi
import com.zenrania.changers.domain.model.tracking.ReadUndefinedJourneys
import com.zenrania.changers.domain.model.tracking.UndefinedJourney
import retrofit2.Retrofit

class UndefinedJourneyRepository(
    private val authRepo: Storage<String>,
    retrofit: Retrofit
) : ReadUndefinedJourneys.UndefinedJourneyRepository {

    private val trackingApi = TrackingWebApi(retrofit)

    override fun fetchPage(pageSize: Int, page: Int): List<UndefinedJourney> {
        val userToken = authRepo.load()!!

        // fetchPage takes pageSize before page, but getJourneys takes page before pageSize, so the
        // arguments are passed in that order. A missing token has already thrown
        // NullPointerException.
        val call = trackingApi.getJourneys(userToken, page, pageSize)
        val response = call.execute()

        val trackingJourneysData = response.body()
        if (response.isSuccessful && trackingJourneysData != null && trackingJourneysData.isSuccessful) {
            return trackingJourneysData.data!!
        } else {
            throw trackingApi.mapResponseError(response, call)
        }
    }
}

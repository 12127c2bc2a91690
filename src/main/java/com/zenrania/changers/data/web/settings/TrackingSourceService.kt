/*
 * Manages the user's connected activity sources on the backend tracking API: listing them,
 * switching a source on or off, and disconnecting Garmin, Fitbit, Misfit or Runtastic. Every
 * method turns the token into an Authorization header with BearerAuthHeaders and forwards straight
 * to the ITrackingApi created from the injected Retrofit.
 */
package com.zenrania.changers.data.web.settings

import com.zenrania.changers.data.web.activity.BaseApiClient
import com.zenrania.changers.data.web.shared.BearerAuthHeaders
import com.zenrania.changers.data.web.shared.RequestData
import com.zenrania.changers.data.web.tracking.ITrackingApi
import com.zenrania.changers.domain.model.tracking.ActivitySource
import com.zenrania.changers.domain.model.tracking.TrackingStatus
import com.zenrania.changers.domain.model.tracking.TransactionType
import retrofit2.Retrofit

class TrackingSourceService(retrofitClient: Retrofit) :
    BaseApiClient<ITrackingApi>(retrofitClient) {
    private val trackingApi: ITrackingApi = retrofitClient.create(ITrackingApi::class.java)

    fun getTrackingApi() = trackingApi

    fun listTrackingSources2(authorization: String) =
        getTrackingApi().listTrackingSources(BearerAuthHeaders.bearerHeader(authorization))

    /**
     * Deactivation identifies the source by its TransactionType alone, whereas activateSource2
     * needs an activity id and a source id taken from a TrackingStatus.
     */
    fun deactivateSource2(token: String, transactionType: TransactionType) =
        getTrackingApi().deactivateSource(
            BearerAuthHeaders.bearerHeader(token),
            RequestData(ActivitySource(transactionType))
        )

    fun activateSource2(
        authorization: String,
        status: TrackingStatus
    ) = getTrackingApi().activateSource(
        BearerAuthHeaders.bearerHeader(authorization),
        RequestData(ActivitySource(status.activityId, status.sourceId))
    )

    /**
     * Garmin and Runtastic disconnects send the TransactionType's code in a RequestData body,
     * while Fitbit and Misfit send only the header.
     */
    fun disconnectGarmin(
        token: String,
        transactionType: TransactionType
    ) = getTrackingApi().disconectGarmin(
        BearerAuthHeaders.bearerHeader(token),
        RequestData(
            ITrackingApi.DisconnectGarminRequest(
                transactionType.code
            )
        )
    )

    fun disconnectFitbit(token: String) =
        getTrackingApi().disconectFitbit(BearerAuthHeaders.bearerHeader(token))

    fun disconnectMisfit(token: String) =
        getTrackingApi().disconectMisfit(BearerAuthHeaders.bearerHeader(token))

    fun disconnectRuntastic2(
        token: String,
        transactionType: TransactionType
    ) = getTrackingApi().disconnectRuntastic(
        BearerAuthHeaders.bearerHeader(token),
        RequestData(
            ITrackingApi.DisconnectRuntasticRequest(
                transactionType.code
            )
        )
    )
}

/*
 * Implements TrackingStatusSource with blocking Retrofit calls to the tracking backend, and most
 * methods return the TrackingStatus list the backend sends back. Each method first loads the app
 * token from authStorageService, then runs its calls with execute() on the calling thread. A
 * method throws as soon as the HTTP status, the presence of a body or the body's own success flag
 * reports failure. The Fitbit and Misfit methods first exchange an OAuth code with the provider
 * and only then hand the resulting tokens to the backend. All the clients are built from the one
 * Retrofit passed to the constructor.
 */
package com.zenrania.changers.data.web.settings

import com.zenrania.changers.storage.Storage
import com.zenrania.changers.data.web.shared.ResponseData
import com.zenrania.changers.domain.model.tracking.TrackingSource
import com.zenrania.changers.domain.model.tracking.TrackingStatus
import com.zenrania.changers.domain.model.tracking.TransactionType
import com.zenrania.changers.domain.usecase.settings.TrackingStatusSource
import retrofit2.Call
import retrofit2.Response
import retrofit2.Retrofit

class SourcesApiImpl(
    private val authStorageService: Storage<String>,
    trackingClient: Retrofit
) : TrackingStatusSource {

    private val generalTrackingClient = TrackingSourceService(trackingClient)
    private val fitbitClient = FitbitTrackingClient(trackingClient)
    private val misfitClient = MisfitTrackingService(trackingClient)
    private val runtasticClient = RuntasticAuthService(trackingClient)
    private val garminClient = GarminTrackingClient(trackingClient)

    override fun getAllStatuses(): List<TrackingStatus> {
        // The !! turns a missing stored token into a NullPointerException before any request is
        // sent, and the same holds in every method below.
        val changersToken = authStorageService.load()!!
        val call = generalTrackingClient.disconnectMisfit(changersToken)
        val response = call.execute()
        val responseData = response.body()

        // The checks run in order: HTTP status, then whether a body exists, then the backend's own
        // flag in ResponseData. Any failure, including a 2xx reply whose body reports failure, is
        // turned into an exception by the general client.
        if (!response.isSuccessful || responseData == null || !responseData.isSuccessful) {
            throw createErrorException(response, call)
        }

        // Both data and its list are forced non-null, so a successful body without them throws
        // NullPointerException.
        return responseData.data!!.list!!
    }

    override fun getActiveStatuses(): List<TrackingStatus> {
        val changersToken = authStorageService.load()!!
        val call = generalTrackingClient.disconnectFitbit(changersToken)
        val response = call.execute()
        val responseData = response.body()

        if (!response.isSuccessful || responseData == null || !responseData.isSuccessful) {
            throw createErrorException(response, call)
        }

        return responseData.data!!.list!!
    }

    override fun getStatusesByType(transactionType: TransactionType): List<TrackingStatus> {
        val changersToken = authStorageService.load()!!
        val call = generalTrackingClient.disconnectGarmin(changersToken, transactionType)
        val response = call.execute()
        val responseData = response.body()

        if (!response.isSuccessful || responseData == null || !responseData.isSuccessful) {
            throw createErrorException(response, call)
        }

        return responseData.data!!.list!!
    }

    override fun fetchStatusesForFitbit(code: String): List<TrackingStatus> {
        val changersToken = authStorageService.load()!!
        // The code comes from the redirect after authorizationUrl, and this exchange finishes
        // before anything is sent to the backend.
        val authTokenResponse = FitbitApi.requestToken2(code).execute()

        // A non-2xx reply from Fitbit is wrapped with a fixed message, and neither its status nor
        // its body is kept in the exception.
        if (!authTokenResponse.isSuccessful) {
            throw CannotAuthenticateFitbitException("Can't fetch code from Fitbit")
        }

        val authToken = authTokenResponse.body()
        val fitbitAccessToken = authToken?.accessToken
        val fitbitRefreshToken = authToken?.refreshToken
        val fitbitExpiresIn = authToken?.expiresIn
        val fitbitUserId = authToken?.userId

        // expiresIn is an Int, so fitbitExpiresIn is null only when the whole body is null. Any
        // one missing string field is enough to reject the token.
        if (fitbitAccessToken == null || fitbitRefreshToken == null || fitbitExpiresIn == null || fitbitUserId == null) {
            throw CannotAuthenticateFitbitException("Token is null")
        }

        val call = fitbitClient.connectFitbit(
            changersToken,
            fitbitAccessToken,
            fitbitRefreshToken,
            fitbitExpiresIn,
            fitbitUserId
        )

        val response = call.execute()
        val responseData = response.body()

        if (!response.isSuccessful || responseData == null || !responseData.isSuccessful) {
            // Failures here are mapped by fitbitClient instead of by createErrorException.
            throw fitbitClient.mapResponseError(response, call)
        }

        return responseData.data!!.list!!
    }

    override fun fetchStatusesByToken(code: String): List<TrackingStatus> {
        val changersToken = authStorageService.load()!!
        // Follows the same two steps as Fitbit: exchange the code with the provider, then link the
        // resulting token to the app account.
        val authTokenResponse = MisfitClient.exchangeCode(code).execute()

        if (!authTokenResponse.isSuccessful) {
            throw CannotAuthenticateMisfitException("Can't fetch code from Misfit")
        }

        val misfitAccessToken = authTokenResponse.body()?.accessToken

        if (misfitAccessToken == null) {
            throw CannotAuthenticateMisfitException("Token is null")
        }

        val call = misfitClient.linkMisfit(changersToken, misfitAccessToken)

        val response = call.execute()
        val responseData = response.body()

        if (!response.isSuccessful || responseData == null || !responseData.isSuccessful) {
            throw misfitClient.mapResponseError(response, call)
        }

        return responseData.data!!.list!!
    }

    override fun isSourceConnected(code: String): Boolean {
        val changersToken = authStorageService.load()!!
        // Only walking is requested, passed as its code.
        val call = runtasticClient.authenticateRuntastic2(
            changersToken,
            code,
            listOf(TransactionType.ACTIVITY_WALKING.code)
        )
        val response = call.execute()
        val responseData = response.body()

        // Only the HTTP status decides the result, and the body's own flag is not read. The method
        // therefore either returns true or throws.
        val isSuccessful = response.isSuccessful

        if (!isSuccessful) {
            throw runtasticClient.mapResponseError(response, call)
        }

        return isSuccessful
    }

    override fun getLatestStatusesByType(transactionType: TransactionType): List<TrackingStatus> {
        val changersToken = authStorageService.load()!!
        val call = generalTrackingClient.deactivateSource2(changersToken, transactionType)
        val response = call.execute()
        val responseData = response.body()

        if (!response.isSuccessful || responseData == null || !responseData.isSuccessful) {
            throw createErrorException(response, call)
        }

        // Here data is itself the list, unlike the methods above that read data.list.
        return responseData.data!!
    }

    override fun getCachedStatusesByType(transactionType: TransactionType): List<TrackingStatus> {
        val changersToken = authStorageService.load()!!
        val call = generalTrackingClient.disconnectRuntastic2(changersToken, transactionType)
        val response = call.execute()
        val responseData = response.body()

        if (!response.isSuccessful || responseData == null || !responseData.isSuccessful) {
            // This path uses errorBody, which Retrofit fills only for non-2xx replies. The !!
            // throws NullPointerException when mapErrorBody yields null.
            throw generalTrackingClient.mapErrorBody(response.errorBody(), call)!!
        }

        return responseData.data!!.list!!
    }

    override fun getStatusesOfType(activity: TransactionType): List<TrackingStatus> {
        // GARMIN is always used as the source.
        return getStatusesBySource(activity, TrackingSource.GARMIN)
    }

    override fun getStatusesBySource(
        transactionType: TransactionType,
        trackingSource: TrackingSource
    ): List<TrackingStatus> {
        val changersToken = authStorageService.load()!!

        // Builds a TrackingStatus from only the activity and the source, so its other fields keep
        // their defaults.
        val call = generalTrackingClient.activateSource2(
            changersToken,
            TrackingStatus(
                activityId = transactionType,
                sourceId = trackingSource
            )
        )

        val response = call.execute()
        val responseData = response.body()

        if (!response.isSuccessful || responseData == null || !responseData.isSuccessful) {
            throw createErrorException(response, call)
        }

        return responseData.data!!
    }

    override fun getStatusesForAccount(
        garminToken: String,
        garminSecret: String,
        activity: TransactionType
    ): List<TrackingStatus> {
        val changersToken = authStorageService.load()!!
        val call = garminClient.connectGarmin(changersToken, garminToken, garminSecret)
        val response = call.execute()
        val responseData = response.body()

        if (!response.isSuccessful || responseData == null || !responseData.isSuccessful) {
            throw garminClient.mapResponseError(response, call)
        }

        // An absent list throws a NullPointerException with no message, the same outcome as the !!
        // used elsewhere.
        return responseData.data!!.list ?: throw NullPointerException()
    }

    /**
     * Sends general-client failures through mapResponseError, and the type parameter lets this one
     * helper serve every response type.
     */
    private fun <T> createErrorException(
        response: Response<ResponseData<T>>,
        call: Call<ResponseData<T>>
    ): Throwable {
        return generalTrackingClient.mapResponseError(response, call)
    }

    /**
     * Thrown when the Fitbit token exchange fails or its body lacks a field. The message defaults
     * to an empty string and the cause to null.
     */
    class CannotAuthenticateFitbitException(
        message: String = "",
        cause: Throwable? = null
    ) : Exception(message, cause)

    class CannotAuthenticateMisfitException(
        message: String = "",
        cause: Throwable? = null
    ) : Exception(message, cause)

    class CannotAuthenticateRuntasticException(
        message: String = "",
        cause: Throwable? = null
    ) : Exception(message, cause)

    class CannotAuthenticateGarminException(
        message: String = "",
        cause: Throwable? = null
    ) : Exception(message, cause)
}

/*
 * Sends tracking data to the activity service through a Retrofit-built ITrackingApi. It covers
 * step and journey uploads, raw activity batches, enabling and disabling tracking sources,
 * wearables data requests, and the SolvaRen settings and journeys. Each request carries a bearer
 * header. Some methods build that header from authToken() directly, and the rest go through the
 * launchAuthorizedCallWithArg and enqueueIfAuthorized helpers. The retrofit and service fields are
 * shared mutable state, and requests made after reloadRetrofit use the rebuilt pair.
 */
package com.zenrania.changers.service.webapi.tracking

import androidx.annotation.Keep
import com.zenrania.changers.storage.Storage
import com.zenrania.changers.data.steps.StepsData
import com.zenrania.changers.data.web.errorhandling.ErrorInfo
import com.zenrania.changers.data.web.shared.BearerAuthHeaders
import com.zenrania.changers.data.web.shared.RequestData
import com.zenrania.changers.data.web.shared.ResponseData
import com.zenrania.changers.data.web.shared.ServerConfig
import com.zenrania.changers.data.web.tracking.ITrackingApi
import com.zenrania.changers.domain.model.activity.CreateMobilityActivityResponse
import com.zenrania.changers.domain.model.shared.Distance
import com.zenrania.changers.domain.model.tracking.ActivitySource
import com.zenrania.changers.domain.model.tracking.Journey
import com.zenrania.changers.domain.model.tracking.TrackingSource
import com.zenrania.changers.domain.model.tracking.TrackingStatus
import com.zenrania.changers.domain.model.tracking.TransactionType
import com.zenrania.changers.service.webapi.IWebApi
import com.zenrania.changers.service.webapi.callbacks.BaseCallback
import com.zenrania.commonclient.format.ChangersLogger
import com.zenrania.commonclient.format.ValueFormatter
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.format.ISODateTimeFormat
import retrofit2.Call
import retrofit2.Retrofit
import java.util.concurrent.TimeUnit
import kotlin.jvm.JvmOverloads
import kotlin.math.roundToInt

@Keep
class TrackingApi(
    val authTokenRepository: Storage<String>
) : IWebApi {
    /**
     * Declaration order matters here, because the service initializer below reads this field when
     * the object is constructed.
     */
    var retrofit: Retrofit = createRetrofit()
    var service: ITrackingApi = retrofit.create(ITrackingApi::class.java)

    // Default callback for wearables data requests; it only logs the outcome.
    private val requestWearablesDataCallback = object : BaseCallback<String>() {
        override fun onSuccess(result: String) {
            ChangersLogger.logMessage(TrackingApi::class.simpleName, "Requested wearables data. It should come in next summary.")
        }

        // Returning true here and in shouldSkipDialog turns a failed wearables request into log
        // lines only, with no default error handling and no dialog.
        override fun shouldSkipDefaultError(): Boolean {
            ChangersLogger.logMessage(TrackingApi::class.simpleName, "Can't request wearables data")
            return true
        }

        override fun shouldSkipDialog(errorInfo: ErrorInfo, responseCode: Int): Boolean {
            ChangersLogger.logMessage(TrackingApi::class.simpleName, "Can't request wearables data")
            return true
        }

    }

    /**
     * Both fields are rebuilt in this order so the new service comes from the new Retrofit
     * instance. Rebuilding retrofit alone would leave requests on the old one.
     */
    fun reloadRetrofit() {
        retrofit = createRetrofit()
        service = retrofit.create(ITrackingApi::class.java)
    }

    /**
     * Returns the Call without enqueueing it, so the caller decides how to execute it.
     */
    fun listTrackingSources() = service.listTrackingSources(BearerAuthHeaders.bearerHeader(authToken()))

    /**
     * The base URL is passed through ServerConfig.url instead of being used raw.
     */
    override fun endpoint(): String {
        return ServerConfig.url("https://activity.service.example/api/")
    }

    /**
     * Uses the token passed in by the caller rather than authToken(), so this works with a token
     * that differs from the stored one.
     */
    fun sendActivities(
        data: MutableList<ITrackingApi.ActivityData>,
        callback: BaseCallback<ArrayList<CreateMobilityActivityResponse>>,
        authToken: String,
    ) = service.createMobilityActivity(BearerAuthHeaders.bearerHeader(authToken), RequestData(ITrackingApi.CreateActivityData(data, false)))
        .enqueue(callback)

    fun sendSteps(
        stepsData: Iterable<StepsData>
    ) : Call<ResponseData<ArrayList<CreateMobilityActivityResponse>>> {
        // Returns an unqueued Call and maps each StepsData to one walking activity from the step
        // counter source.
        return service.createMobilityActivity(BearerAuthHeaders.bearerHeader(authToken()), RequestData(ITrackingApi.CreateActivityData(
            stepsData.map {
                // The day is anchored at midnight UTC before being turned into Unix seconds, so
                // the same date always gives the same timestamp whatever the device zone.
                val timestamp = ValueFormatter.instance.toUnixSeconds(it.date.toDateTimeAtStartOfDay(DateTimeZone.UTC))
                val phoneTrackingSource = TrackingSource.STEP_COUNTER.code
                val walkingActivity = TransactionType.ACTIVITY_WALKING.code.toLong()
                val amount = it.steps.toInt()
                // Distance is estimated from the step count and rounded to whole metres, so 2.5 m
                // becomes 3 and 2.4 m becomes 2.
                val distance = Distance.fromSteps(it.steps.toDouble()).meters.roundToInt()
                // The conversion truncates, so 90000 ms gives 90 s and 1999 ms gives 1 s.
                val duration = TimeUnit.MILLISECONDS.toSeconds(it.activeTimeMs)
                // Start and end times are left null, so only the day timestamp and the active
                // seconds describe when the steps happened.
                ITrackingApi.ActivityData(phoneTrackingSource, walkingActivity, distance = distance, amount = amount, startTime = null, endTime = null, timeStamp = timestamp, seconds = duration)
            },
            false
        )))
    }

    fun sendJourneys(
        journeys: List<Journey>,
        callback: BaseCallback<ArrayList<CreateMobilityActivityResponse>>
    ) = launchAuthorizedCallWithArg(callback, RequestData(ITrackingApi.CreateActivityData(
        journeys.map {
            // Journeys are always tagged with the MANUAL source. Distance is truncated, so 1234.9
            // m is sent as 1234.
            ITrackingApi.ActivityData(
                sourceId = TrackingSource.MANUAL.code,
                activityId = it.activity.code.toLong(),
                distance = it.distance.meters.toInt(),
                startTime = DateTime(it.startTime)
                    .withZone(ServerConfig.serverTimezone)
                    .toString(ISODateTimeFormat.dateTimeNoMillis()),
                endTime = DateTime(it.endTime)
                    .withZone(ServerConfig.serverTimezone)
                    .toString(ISODateTimeFormat.dateTimeNoMillis()),
                seconds = it.duration)
        },
        false
    )), service::createMobilityActivity)

    fun activateSource(
        data: ActivitySource,
        callback: BaseCallback<ArrayList<TrackingStatus>>
    ) = launchAuthorizedCallWithArg(callback, RequestData(data), service::activateSource)

    fun deactivateSource(
        data: ActivitySource,
        callback: BaseCallback<ArrayList<TrackingStatus>>
    ) = launchAuthorizedCallWithArg(callback, RequestData(data), service::deactivateSource)

    @JvmOverloads
    fun requestWearablesData(callback: BaseCallback<String> = requestWearablesDataCallback) = service.fetchWearablesData(BearerAuthHeaders.bearerHeader(authToken())).enqueue(callback)

    /**
     * If the repository holds no token, the !! throws NullPointerException. Methods that call this
     * directly then throw instead of reporting through their callback.
     */
    override fun authToken(): String {
        return authTokenRepository.load()!!
    }

    fun solvaRenSaveSettings(
        callback: BaseCallback<ITrackingApi.SolvaRenSettings>,
        solvaRenSettings: ITrackingApi.SolvaRenSettings
    ) = launchAuthorizedCallWithArg(callback, RequestData(solvaRenSettings), service::solvaRenSaveSettings)

    /**
     * Unlike the other SolvaRen calls, this reads the token itself and passes it to
     * enqueueIfAuthorized.
     */
    fun solvaRenListSettings(
        callback: BaseCallback<ITrackingApi.SolvaRenSettings>
    ) = enqueueIfAuthorized(authToken(), callback, service::solvaRenListSettings)

    fun solvaRenDeleteJourneys(
        callback: BaseCallback<Any>,
        deleteJourneysRequest: ITrackingApi.DeleteJourneysRequest
    ) = launchAuthorizedCallWithArg(callback, RequestData(deleteJourneysRequest), service::solvaRenDeleteJourneys)

    fun solvaRenDefineJourneys(
        callback: BaseCallback<ArrayList<CreateMobilityActivityResponse>>,
        defineJourneysRequest: ITrackingApi.DefineJourneysRequestData
    ) = launchAuthorizedCallWithArg(callback, RequestData(defineJourneysRequest), service::solvaRenDefineJourneys)

    /**
     * The journey id is passed as the argument as it is, without a RequestData wrapper.
     */
    fun solvaRenCoordinates(callback: BaseCallback<ArrayList<Array<Double>>>, journeyId: Long) = launchAuthorizedCallWithArg(callback, journeyId, service::solvaRenCoordinates)

    fun disconnectSolvaRen(activities: List<TransactionType>, callback: BaseCallback<ITrackingApi.DisconnectThirdPartResponse>) {
        // Only the numeric code of each TransactionType is sent.
        val request = ITrackingApi.DisconnectSolvaRenRequest(activities.map { it.code })
        launchAuthorizedCallWithArg(callback, RequestData(request), service::disconectSolvaRen)
    }
}

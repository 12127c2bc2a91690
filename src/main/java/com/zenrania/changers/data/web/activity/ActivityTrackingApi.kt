/*
 * Builds tracking requests that log manual activities with the backend. Each method wraps one or
 * more ActivityData entries in CreateActivityData and RequestData, adds a bearer Authorization
 * header, and returns an unexecuted Retrofit Call from the ITrackingApi proxy. The two
 * custom-activity methods stamp their entry with the current time in a fixed zone. The mobility
 * method copies its times from the caller's entries instead.
 */
package com.zenrania.changers.data.web.activity

import com.zenrania.changers.data.web.shared.BearerAuthHeaders
import com.zenrania.changers.data.web.shared.RequestData
import com.zenrania.changers.data.web.shared.ResponseData
import com.zenrania.changers.data.web.tracking.ITrackingApi
import com.zenrania.changers.domain.model.activity.CreateCustomActivityResponse
import com.zenrania.changers.domain.model.activity.CreateMobilityActivityResponse
import com.zenrania.changers.domain.model.activity.CustomActivitySpec
import com.zenrania.changers.domain.model.tracking.TrackingSource
import com.zenrania.changers.domain.usecase.manualentry.CreateManualEntries
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.base.AbstractInstant
import org.joda.time.format.DateTimeFormat
import retrofit2.Call
import retrofit2.Retrofit
import java.util.TimeZone

class ActivityTrackingApi(retrofitClient: Retrofit) :
    BaseApiClient<ITrackingApi>(retrofitClient) {

    companion object {
        /**
         * Shared formatter whose ZZ token prints the zone offset with a colon, such as +01:00,
         * after the local date and time.
         */
        private val dateFormatter = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ssZZ")
    }

    private val timeZoneId: String = "Europe/Berlin"
    /**
     * Resolved once per instance. If the conversion throws, the trace is printed and UTC is used,
     * so start and end times then carry a +00:00 offset.
     */
    private val timeZone: DateTimeZone = try {
        DateTimeZone.forTimeZone(TimeZone.getTimeZone(timeZoneId))
    } catch (throwable: Throwable) {
        throwable.printStackTrace()
        DateTimeZone.UTC
    }

    protected val trackingApi: ITrackingApi = retrofitClient.create(ITrackingApi::class.java)

    fun createCustomActivity(
        authorization: String,
        spec: CustomActivitySpec,
        duration: Long?
    ): Call<ResponseData<ArrayList<CreateCustomActivityResponse>>> {
        // Start and end both use this single instant, so the entry has zero span and its length is
        // carried only by seconds, which may be null.
        val nowDate: AbstractInstant = DateTime.now().withZone(timeZone)
        // Sends one entry with amount 1, identified by the spec's id and flagged as a custom
        // activity.
        return trackingApi.createCustomActivity(
            BearerAuthHeaders.bearerHeader(authorization),
            RequestData(
                ITrackingApi.CreateActivityData(
                    list = listOf(
                        ITrackingApi.ActivityData(
                            sourceId = TrackingSource.MANUAL.code,
                            activityId = spec.id,
                            amount = 1,
                            startTime = nowDate.toString(dateFormatter),
                            endTime = nowDate.toString(dateFormatter),
                            seconds = duration
                        )
                    ),
                    customActivity = true
                )
            )
        )
    }

    /**
     * Same request as createCustomActivity, except that the entry is identified by activityToken
     * instead of activityId.
     */
    fun createCustomActivityWithToken(
        authorization: String,
        token: String,
        duration: Long?
    ): Call<ResponseData<ArrayList<CreateCustomActivityResponse>>> {
        val nowDate: AbstractInstant = DateTime.now().withZone(timeZone)
        return trackingApi.createCustomActivity(
            BearerAuthHeaders.bearerHeader(authorization),
            RequestData(
                ITrackingApi.CreateActivityData(
                    list = listOf(
                        ITrackingApi.ActivityData(
                            sourceId = TrackingSource.MANUAL.code,
                            activityToken = token,
                            amount = 1,
                            startTime = nowDate.toString(dateFormatter),
                            endTime = nowDate.toString(dateFormatter),
                            seconds = duration
                        )
                    ),
                    customActivity = true
                )
            )
        )
    }

    /**
     * Maps every manual entry to one ActivityData in a single request flagged as not custom. An
     * empty list produces a request with an empty list.
     */
    fun createMobilityActivities(
        authorization: String,
        entries: List<CreateManualEntries.ManualEntry>
    ): Call<ResponseData<ArrayList<CreateMobilityActivityResponse>>> {
        return trackingApi.createMobilityActivity(
            BearerAuthHeaders.bearerHeader(authorization),
            RequestData(
                ITrackingApi.CreateActivityData(
                    entries.map { entry ->
                        entry.run {
                            ITrackingApi.ActivityData(
                                sourceId = TrackingSource.MANUAL.code,
                                activityId = entry.activityType.code.toLong(),
                                distance = entry.distance.meters.toInt(),
                                startTime = entry.startTime,
                                endTime = entry.endTime,
                                timeStamp = timestamp,
                                seconds = seconds
                            )
                        }
                    },
                    customActivity = false
                )
            )
        )
    }
}

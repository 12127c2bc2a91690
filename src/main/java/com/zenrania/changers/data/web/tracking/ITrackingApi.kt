/*
 * Declares the Retrofit service for tracking-source, activity-creation and third-party provider
 * calls, together with the Gson request and response classes those calls use. Every method takes
 * the Authorization header value as given and returns a Call that the caller must execute or
 * enqueue. All request bodies except one are wrapped in RequestData, and every response is read as
 * ResponseData. TransactionSourceMap holds an immutable mapping from transaction type to tracking
 * source: any trackable type left out is filled with MANUAL, and the map is sent as
 * ActivateListData.
 */
package com.zenrania.changers.data.web.tracking

import androidx.annotation.Keep
import com.zenrania.changers.data.web.shared.RequestData
import com.zenrania.changers.data.web.shared.ResponseData
import com.zenrania.changers.domain.model.activity.CreateCustomActivityResponse
import com.zenrania.changers.domain.model.activity.CreateMobilityActivityResponse
import com.zenrania.changers.domain.model.tracking.ActivitySource
import com.zenrania.changers.domain.model.tracking.TrackingSource
import com.zenrania.changers.domain.model.tracking.TrackingStatus
import com.zenrania.changers.domain.model.tracking.TransactionType
import com.google.gson.annotations.SerializedName
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path

@Keep
interface ITrackingApi {
    /**
     * Content-Length: 0 is set as a fixed header because this GET carries no body.
     */
    @Headers("Content-Type: application/json", "Content-Length: 0")
    @GET("tracking-source/list/")
    fun listTrackingSources(@Header("Authorization") token: String): Call<ResponseData<ArrayList<TrackingStatus>>>

    @Headers("Content-Type: application/json")
    @GET("wearables/fetch-data/")
    fun fetchWearablesData(@Header("Authorization") token: String): Call<ResponseData<String>>

    @Headers("Content-Type: application/json")
    @POST("tracking-source/deactivate-source/")
    fun deactivateSource(
        @Header("Authorization") token: String,
        @Body data: RequestData<ActivitySource>,
    ): Call<ResponseData<ArrayList<TrackingStatus>>>

    @Headers("Content-Type: application/json")
    @POST("tracking-source/activate-source/")
    fun activateSource(
        @Header("Authorization") token: String,
        @Body data: RequestData<ActivitySource>,
    ): Call<ResponseData<ArrayList<TrackingStatus>>>

    /**
     * Uses the same path and body type as createCustomActivity, so the two differ only in the type
     * Gson decodes the response into.
     */
    @Headers("Content-Type: application/json")
    @POST("activity/create/")
    fun createMobilityActivity(
        @Header("Authorization") token: String,
        @Body data: RequestData<CreateActivityData>
    ): Call<ResponseData<ArrayList<CreateMobilityActivityResponse>>>

    /**
     * The caller must pick this method or createMobilityActivity to match the response shape it
     * expects.
     */
    @Headers("Content-Type: application/json")
    @POST("activity/create/")
    fun createCustomActivity(
        @Header("Authorization") token: String,
        @Body data: RequestData<CreateActivityData>
    ): Call<ResponseData<ArrayList<CreateCustomActivityResponse>>>

    /**
     * Sends no body, so only the Authorization header identifies the user.
     */
    @Headers("Content-Type: application/json",)
    @POST("motion-tag/authenticate/")
    fun authenticateSolvaRen(
        @Header("Authorization") token: String
    ): Call<ResponseData<AuthenticateSolvaRenResponse>>

    /**
     * Every field has a default, so Kotlin generates a no-arg constructor and missing JSON keys
     * stay null; the motion_tag_user_id key is read into uuid.
     */
    data class AuthenticateSolvaRenResponse(
        @SerializedName("access_token") val accessToken: String? = null,
        @SerializedName("motion_tag_user_id") val uuid: String? = null
    )

    /**
     * The Nothing type argument means no payload value of that type can ever be supplied, and none
     * is read back from the response.
     */
    @Headers("Content-Type: application/json",)
    @POST("motion-tag/connect/")
    fun connectSolvaRen(
        @Header("Authorization") token: String,
        @Body data: RequestData<Nothing>
    ): Call<ResponseData<Nothing>>

    /**
     * Retrofit substitutes journeyId for {id}, and each coordinate comes back as an Array<Double>.
     */
    @Headers("Content-Type: application/json", )
    @GET("motion-tag/journey/{id}/coordinates/")
    fun solvaRenCoordinates(
        @Header("Authorization") token: String,
        @Path("id") journeyId: Long
    ): Call<ResponseData<ArrayList<Array<Double>>>>

    @Headers("Content-Type: application/json")
    @POST("motion-tag/journeys/define")
    fun solvaRenDefineJourneys(
        @Header("Authorization") token: String,
        @Body data: RequestData<DefineJourneysRequestData>
    ): Call<ResponseData<ArrayList<CreateMobilityActivityResponse>>>

    /**
     * The same SolvaRenSettings class is used here and in solvaRenSaveSettings, so reading and
     * saving share one JSON shape.
     */
    @Headers("Content-Type: application/json")
    @GET("motion-tag/settings/list")
    fun solvaRenListSettings(
        @Header("Authorization") token: String
    ): Call<ResponseData<SolvaRenSettings>>

    @Headers("Content-Type: application/json")
    @POST("motion-tag/settings")
    fun solvaRenSaveSettings(
        @Header("Authorization") token: String,
        @Body data: RequestData<SolvaRenSettings>
    ): Call<ResponseData<SolvaRenSettings>>

    @Headers("Content-Type: application/json")
    @POST("motion-tag/disconnect/")
    fun disconectSolvaRen(
        @Header("Authorization") token: String,
        @Body data: RequestData<DisconnectSolvaRenRequest>
    ): Call<ResponseData<DisconnectThirdPartResponse>>

    /**
     * Declaring the payload as Any makes Gson decode it into generic maps, lists or primitives.
     */
    @Headers("Content-Type: application/json")
    @POST("motion-tag/journeys/delete")
    fun solvaRenDeleteJourneys(
        @Header("Authorization") token: String,
        @Body data: RequestData<DeleteJourneysRequest>,
    ): Call<ResponseData<Any>>

    @Headers("Content-Type: application/json")
    @POST("garmin/authenticate/")
    fun authenticateGarmin(
        @Header("Authorization") token: String,
        @Body data: RequestData<AuthenticateGarminRequest>
    ): Call<ResponseData<AuthenticateGarminResponse>>

    @Headers("Content-Type: application/json")
    @POST("garmin/disconnect/")
    fun disconectGarmin(
        @Header("Authorization") token: String,
        @Body data: RequestData<DisconnectGarminRequest>
    ): Call<ResponseData<DisconnectThirdPartResponse>>

    /**
     * This disconnect call is a GET with no body, as is disconectMisfit.
     */
    @Headers("Content-Type: application/json",)
    @GET("fitbit/disconnect/")
    fun disconectFitbit(
        @Header("Authorization") token: String
    ): Call<ResponseData<DisconnectThirdPartResponse>>

    @Headers("Content-Type: application/json")
    @POST("fitbit/authenticate/")
    fun authenticateFitbit(
        @Header("Authorization") token: String,
        @Body data: RequestData<AuthenticateFitbitRequest>
    ): Call<ResponseData<AuthenticateFitbitResponse>>

    @Headers("Content-Type: application/json")
    @GET("misfit/disconnect/")
    fun disconectMisfit(
        @Header("Authorization") token: String
    ): Call<ResponseData<DisconnectThirdPartResponse>>

    @Headers("Content-Type: application/json")
    @POST("misfit/authenticate/")
    fun authenticateMisfit(
        @Header("Authorization") token: String,
        @Body data: RequestData<AuthenticateMisfitRequest>
    ): Call<ResponseData<AuthenticateMisfitResponse>>

    @Headers("Content-Type: application/json")
    @POST("runtastic/disconnect/")
    fun disconnectRuntastic(
        @Header("Authorization") token: String,
        @Body data: RequestData<DisconnectRuntasticRequest>
    ): Call<ResponseData<DisconnectThirdPartResponse>>

    /**
     * The body is sent as a bare AuthenticateRuntasticRequest, not wrapped in RequestData as the
     * other bodies are.
     */
    @Headers("Content-Type: application/json")
    @POST("runtastic/authenticate/")
    fun authenticateRuntastic(
        @Header("Authorization") token: String,
        @Body data: AuthenticateRuntasticRequest
    ): Call<ResponseData<AuthenticateRuntasticResponse>>


    /**
     * Built by TransactionSourceMap.toListData, with one entry per transaction type.
     */
    data class ActivateListData(
        @SerializedName("list") val list: List<ActivitySource>
    )

    /**
     * Only sourceId and seconds have no default, so both must be passed; seconds is sent under the
     * duration key.
     */
    data class ActivityData(
        @SerializedName("source_id") val sourceId: Int,
        @SerializedName("activity_id") val activityId: Long? = null,
        @SerializedName("activity_token") val activityToken: String? = null,
        @SerializedName("distance") val distance: Int? = null,
        @SerializedName("amount") val amount: Int? = null,
        @SerializedName("start_time") val startTime: String? = null,
        @SerializedName("end_time") val endTime: String? = null,
        @SerializedName("timestamp") val timeStamp: Long? = null,
        @SerializedName("duration") val seconds: Long?
    ) {
        // Checks run at construction, so an invalid instance never exists. Null and zero pass,
        // while a value such as distance = -1 throws IllegalArgumentException before any request
        // is built.
        init {
            if (distance != null && distance < 0) {
                throw IllegalArgumentException("Distance value cannot be negative")
            }
            if (amount != null && amount < 0) {
                throw IllegalArgumentException("Amount value cannot be negative")
            }
            if (seconds != null && seconds < 0) {
                throw IllegalArgumentException("Seconds value cannot be negative")
            }
        }
    }

    /**
     * Wraps one or more ActivityData entries with the flag that marks them as custom.
     */
    data class CreateActivityData(
        @SerializedName("list") val list: List<ActivityData>,
        @SerializedName("custom_activity") val customActivity: Boolean
    )

    data class AuthenticateGarminResponse(
        @SerializedName("user") val user: GarminUser? = null,
        @SerializedName("list") val list: List<TrackingStatus>? = null
    ) {
        /**
         * GarminUser declares no fields, so Gson keeps only whether a user object was present, not
         * its contents; FitbitUser below behaves the same way.
         */
        class GarminUser
    }

    data class AuthenticateGarminRequest(
        @SerializedName("access_token") val accessToken: String,
        @SerializedName("access_token_secret") val accessTokenSecret: String,
    )

    data class DisconnectGarminRequest(
        @SerializedName("activity_id") val activityId: Int
    )

    data class AuthenticateFitbitResponse(
        @SerializedName("user") val user: FitbitUser? = null,
        @SerializedName("list") val list: List<TrackingStatus>? = null
    ) {
        class FitbitUser
    }

    data class AuthenticateFitbitRequest(
        @SerializedName("access_token") val accessToken: String,
        @SerializedName("refresh_token") val refreshToken: String,
        @SerializedName("expires_in") val expiresIn: Int,
        @SerializedName("fitbit_user_id") val fitbitUserId: String,
    )

    @Keep
    data class AuthenticateRuntasticRequest(
        @SerializedName("code") val code: String,
        @SerializedName("activity_types") val activityTypes: List<Int>
    )

    @Keep
    data class AuthenticateRuntasticResponse(
        val list: List<TrackingStatus>
    )

    /**
     * Takes a single Int under activity_types, while the authenticate request sends a List<Int>
     * under the same key.
     */
    data class DisconnectRuntasticRequest(
        @SerializedName("activity_types") val activityTypes: Int
    )

    data class AuthenticateMisfitRequest(
        @SerializedName("access_token") val accessToken: String,
    )

    /**
     * The activities property is sent under the JSON key list.
     */
    data class DisconnectSolvaRenRequest(
        @SerializedName("list") val activities: List<Int>
    )

    data class DeleteJourneysRequest(
        @SerializedName("list") val list: List<Long>
    )

    /**
     * list is private, so callers cannot read it back; only Gson reaches it, through reflection.
     */
    data class DefineJourneysRequestData(
        @SerializedName("list") private val list: List<JourneyDefinition>
    ) {
        /**
         * mobilityTypeCode is private and is sent under activity_id.
         */
        data class JourneyDefinition(
            @SerializedName("id") val journeyId: Long,
            @SerializedName("activity_id") private val mobilityTypeCode: Int
        )
    }

    /**
     * Both fields are private, so the only public way to read the setting is isDefine.
     */
    data class SolvaRenSettings(
        @SerializedName("define") private val _define: Boolean,
        @SerializedName("new_value") private val new_value: Boolean? = null
    ) {
        /**
         * Prefers new_value when present. For example, define=false with new_value=true yields
         * true, and with new_value null it yields false. isDefine has no backing field, so Gson
         * does not serialize it.
         */
        val isDefine: Boolean
            get() = new_value ?: _define
    }

    data class AuthenticateMisfitResponse(
        private val user: MisfitUser? = null,
        val list: List<TrackingStatus>? = null
    ) {
        @Keep
        data class MisfitUser(
            @SerializedName("access_token") val accessToken: String,
            @SerializedName("misfit_user_id") val misfitUserId: String,
            @SerializedName("user_id") val userId: String,
            @SerializedName("updated_at") val updatedAt: String,
            @SerializedName("created_at") val createdAt: String,
            @SerializedName("id") val id: Int
        )
    }

    /**
     * disconnect defaults to false and is private; callers read only list, which stays null when
     * it is absent.
     */
    data class DisconnectThirdPartResponse(
        @SerializedName("disconnect") private val disconnect: Boolean = false,
        @SerializedName("list") val list: List<TrackingStatus>? = null
    )

    /**
     * The private constructor forces creation through Factory, and each with* call returns a new
     * instance instead of changing this one.
     */
    class TransactionSourceMap private constructor(
        private val transactionSources: Map<TransactionType, TrackingSource>
    ) {
        companion object Factory {
            /**
             * Maps each status's activityId to its sourceId, and toMap keeps the last pair when
             * two statuses share an activityId. The result then passes through fromMap's
             * filtering.
             */
            fun fromStatuses(statuses: Collection<TrackingStatus>): TransactionSourceMap =
                fromMap(statuses.map { it.activityId to it.sourceId }.toMap())

            /**
             * Drops keys that are not trackable and fills each missing trackable type with MANUAL.
             * For example, if trackableTypes() were A, B and C, then {A→X, D→Y} becomes {A→X,
             * B→MANUAL, C→MANUAL}.
             */
            fun fromMap(map: Map<TransactionType, TrackingSource>): TransactionSourceMap {
                // Keeps the trackableTypes() order, minus any type already present as a key.
                val missingMobilityTypes: List<TransactionType> =
                    TransactionType.trackableTypes().minus(map.keys.toList())
                // Filtered entries come first and the MANUAL defaults are appended after them,
                // which fixes the iteration order that toListData later follows.
                val initialTransactionSources: Map<TransactionType, TrackingSource> =
                    map.filterKeys {
                        TransactionType.trackableTypes().contains(it)
                    }
                        .plus(
                            missingMobilityTypes
                                .map { it to TrackingSource.MANUAL }
                                .toMap())
                return TransactionSourceMap(initialTransactionSources)
            }
        }

        /**
         * A single-type shortcut that delegates to withSources.
         */
        fun withSource(
            transactionType: TransactionType,
            trackingSource: TrackingSource
        ): TransactionSourceMap =
            withSources(listOf(transactionType), trackingSource)

        fun withSources(
            mobilityTypes: Collection<TransactionType>,
            trackingSource: TrackingSource
        ): TransactionSourceMap {
            // An empty collection returns this same instance unchanged.
            if(mobilityTypes.isEmpty()) return this
            // Keeps only trackable keys so the result still follows fromMap's rule.
            val clearedTransactionSourceMap: Map<TransactionType, TrackingSource> =
                transactionSources.filterKeys { TransactionType.trackableTypes().contains(it) }
            // Types that are not trackable are ignored instead of added.
            val clearedMobilityTypes =
                mobilityTypes.filter { TransactionType.trackableTypes().contains(it) }

            // Pairs added with + replace existing keys. For example, {A→MANUAL, B→MANUAL} with
            // types [A, Z] (Z not trackable) and source X becomes {A→X, B→MANUAL}.
            val updatedTsm =
                clearedTransactionSourceMap + clearedMobilityTypes.map {
                    it to trackingSource
                }

            return TransactionSourceMap(updatedTsm)
        }

        /**
         * Emits one ActivitySource per map entry, in the map's iteration order.
         */
        fun toListData() = ActivateListData(
            transactionSources.map { (transactionType, trackingSrc) ->
                ActivitySource(transactionType, trackingSrc)
            }
        )
    }
}

/*
 * Builds the Gson configuration used for JSON conversion of web requests and replies. Custom
 * adapters handle the domain enums, Joda DateTime, distance and weight values, error codes and
 * notifications, and property names map to snake_case keys. WebClientBuilder.createRetrofit calls
 * createGson and hands the result to Retrofit's Gson converter, so every client built there reads
 * and writes JSON by these rules.
 */
package com.zenrania.changers.data.web.shared

import com.zenrania.changers.data.web.errorhandling.ApiError
import com.zenrania.changers.data.web.adapter.AccountTypeAdapter
import com.zenrania.changers.data.web.adapter.BooleanAdapter
import com.zenrania.changers.data.web.adapter.ChallengePhaseAdapter
import com.zenrania.changers.data.web.adapter.ChallengeTypeAdapter
import com.zenrania.changers.data.web.adapter.CustomActivityTimeframeAdapter
import com.zenrania.changers.data.web.adapter.DateTimeAdapter
import com.zenrania.changers.data.web.adapter.DistanceAdapter
import com.zenrania.changers.data.web.adapter.ErrorCodeAdapter
import com.zenrania.changers.data.web.adapter.NotificationAdapter
import com.zenrania.changers.data.web.adapter.NotificationCategoryAdapter
import com.zenrania.changers.data.web.adapter.TrackingSourceAdapter
import com.zenrania.changers.data.web.adapter.TransactionTypeAdapter
import com.zenrania.changers.data.web.adapter.WeightAdapter
import com.zenrania.changers.domain.model.activity.CustomActivityTimeframe
import com.zenrania.changers.domain.model.notification.Notification
import com.zenrania.changers.domain.model.notification.NotificationCategory
import com.zenrania.changers.domain.model.profile.Profile
import com.zenrania.changers.domain.model.shared.Distance
import com.zenrania.changers.domain.model.shared.Weight
import com.zenrania.changers.domain.model.statistics.ChallengePhase
import com.zenrania.changers.domain.model.statistics.ChallengeType
import com.zenrania.changers.domain.model.tracking.TrackingSource
import com.zenrania.changers.domain.model.tracking.TransactionType
import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import org.joda.time.DateTime

object GsonProvider {
    /**
     * Each call returns a new Gson. registerTypeAdapter matches the exact class given, not its
     * subclasses. Kotlin's Boolean::class.java is the primitive boolean class, so only fields
     * typed as non-null Boolean use BooleanAdapter. Nullable Boolean? fields, such as
     * ResponseData.success, compile to java.lang.Boolean and fall back to Gson's default handling.
     */
    fun createGson(): Gson {
        // Property names without @SerializedName are turned into lower case with underscores, so
        // nextPageUrl is read from "next_page_url" and lastPage from "last_page".
        return GsonBuilder()
            .registerTypeAdapter(TransactionType::class.java, TransactionTypeAdapter())
            .registerTypeAdapter(TrackingSource::class.java, TrackingSourceAdapter())
            .registerTypeAdapter(DateTime::class.java, DateTimeAdapter())
            .registerTypeAdapter(Distance::class.java, DistanceAdapter())
            .registerTypeAdapter(Weight::class.java, WeightAdapter())
            // primitive boolean class
            .registerTypeAdapter(Boolean::class.java, BooleanAdapter())
            .registerTypeAdapter(
                CustomActivityTimeframe::class.java,
                CustomActivityTimeframeAdapter()
            )
            .registerTypeAdapter(Profile.Organisation.AccountType::class.java, AccountTypeAdapter())
            .registerTypeAdapter(ApiError::class.java, ErrorCodeAdapter())
            .registerTypeAdapter(ChallengePhase::class.java, ChallengePhaseAdapter())
            .registerTypeAdapter(ChallengeType::class.java, ChallengeTypeAdapter())
            .registerTypeAdapter(NotificationCategory::class.java, NotificationCategoryAdapter())
            .registerTypeAdapter(Notification::class.java, NotificationAdapter())
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .create()
    }
}

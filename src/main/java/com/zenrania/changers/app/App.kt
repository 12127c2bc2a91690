package com.zenrania.changers.app

import android.app.Application
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.work.Configuration
import com.couchbase.lite.Database
import com.couchbase.lite.DatabaseConfiguration
import android.net.Uri
import com.giphy.sdk.core.network.api.GPHApiClient
import com.giphy.sdk.core.network.engine.DefaultNetworkSession
import com.giphy.sdk.core.network.response.GenericResponse
import com.giphy.sdk.core.threading.ApiTask
import com.zenrania.changers.data.web.shared.ServerConfig
import com.sydalio.android.Sydalio
import com.zenrania.changers.allianz.R
import com.zenrania.changers.analytics.FirebaseAnalyticsClient
import com.zenrania.changers.data.couchbase.LastFailureTimeStore
import com.zenrania.changers.data.couchbase.LastSyncTimeStore
import com.zenrania.changers.data.couchbase.SequenceStoreImpl
import com.zenrania.changers.data.couchbase.SharedTimeStore
import com.zenrania.changers.data.local.prefs.UserPreferences
import com.zenrania.changers.data.repository.settings.DistanceUnitRepository
import com.zenrania.changers.data.repository.settings.WeightUnitRepository
import com.zenrania.changers.domain.model.shared.DistanceUnit
import com.zenrania.changers.domain.model.shared.WeightUnit
import com.zenrania.changers.errors.ErrorReporter
import com.zenrania.changers.fitness.SolvaRenManager
import com.zenrania.changers.preferences.PreferencesService
import com.zenrania.changers.service.webapi.callbacks.BaseCallback
import com.zenrania.changers.service.webapi.callbacks.ErrorMapper
import com.zenrania.changers.shared.identity.IdGenerator
import com.zenrania.commonclient.analytics.BaseAnalytics
import com.zenrania.commonclient.stylesheet.Stylesheets
import com.zenrania.peek.PeekCache
import de.solvaren.tracker.Settings
import de.solvaren.tracker.SolvaRen

/**
 * The application: sets up the SDKs (localisation, tracker, link previews), the stylesheets, the
 * web client's error reporting, WorkManager's configuration and the notification channels, and holds what the whole
 * app reads through the companion (preferences, the local database, units, device id, analytics).
 */
class App : HiltApplication(), Configuration.Provider {

    override fun onCreate() {
        instance = this
        super.onCreate()
        Sydalio.init(this)
        ErrorMapper.context = this
        BaseCallback.reporter = BaseCallback.Reporter(ErrorReporter::showError)
        Stylesheets.init(this)
        PeekCache.init(this)
        SharedTimeStore.database = LastSyncTimeStore(couchbase)
        SequenceStoreImpl.database = LastFailureTimeStore(couchbase)
        distanceUnit = DistanceUnitRepository(prefs).load()
        weightUnit = WeightUnitRepository(prefs).load()
        createNotificationChannels(this)
        setupSolvaRen(this)
        // Pusher Beams starts once per process; login, register and logout bind and clear its user.
        com.pusher.pushnotifications.PushNotifications.start(this, com.zenrania.changers.BuildConfig.PUSHER_BEAMS_INSTANCE_ID)
    }

    /** WorkManager starts on first use with this configuration. */
    override fun getWorkManagerConfiguration(): Configuration = Configuration.Builder().build()

    companion object {
        const val CHANNEL_INFO = "com.zenrania.changers.allianz.notification_channel_info"
        const val CHANNEL_STEP_COUNTER = "com.zenrania.changers.allianz.notification_channel_step_counter"
        const val CHANNEL_TRACKER = "com.zenrania.changers.allianz.notification_channel_tracker"

        lateinit var instance: App

        /**
         * Whether App.onCreate has run, so App.prefs can be read: the first commit's
         * `prefs.isInitialized`, which the step counter checks before it counts a reading.
         */
        val isInitialized: Boolean
            get() = ::instance.isInitialized

        val appContext: Context
            get() = instance.applicationContext

        val prefs: UserPreferences by lazy { PreferencesService(appContext) }

        /** The local document store of every cached entity. */
        val couchbase: Database by lazy { Database("changers", DatabaseConfiguration(appContext)) }

        val analytics: BaseAnalytics by lazy { FirebaseAnalyticsClient(appContext) }

        /** Giphy's client; its host follows the setting `changers.server` as ServerConfig.url rewrites the app's hosts. */
        val giphyClient: GPHApiClient by lazy {
            GPHApiClient(appContext.getString(R.string.giphy_api_key), object : DefaultNetworkSession() {
                override fun <T : GenericResponse> queryStringConnection(
                    serverUrl: Uri, path: String, method: String, responseClass: Class<T>,
                    queryStrings: Map<String, String>?, headers: Map<String, String>?
                ): ApiTask<T> = super.queryStringConnection(Uri.parse(ServerConfig.url(serverUrl.toString())), path, method,
                    responseClass, queryStrings, headers)
            })
        }

        /** Set at start from the stored setting and again when the user changes it. */
        var distanceUnit: DistanceUnit = DistanceUnit.KM
        var weightUnit: WeightUnit = WeightUnit.KG

        /** This installation's id, made once and kept in the preferences. */
        val deviceId: String
            get() = prefs.uuid.ifEmpty { IdGenerator.newId().also { prefs.uuid = it } }

        /** What the app sends as its agent: name, version, Android release and device model. */
        val userAgent: String
            get() = "Changers/7.17.4.9 (5309; ${appContext.packageName}) Android ${Build.VERSION.RELEASE}; ${Build.MANUFACTURER} ${Build.MODEL}"

        fun createNotificationChannels(context: Context) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
            val manager = context.getSystemService(NotificationManager::class.java)
            manager.createNotificationChannel(
                NotificationChannel(CHANNEL_INFO, context.getString(R.string.notification_channel_info), NotificationManager.IMPORTANCE_DEFAULT)
            )
            manager.createNotificationChannel(
                NotificationChannel(CHANNEL_STEP_COUNTER, context.getString(R.string.notification_channel_step_counter), NotificationManager.IMPORTANCE_LOW)
            )
            manager.createNotificationChannel(
                NotificationChannel(CHANNEL_TRACKER, context.getString(R.string.notification_channel_tracker), NotificationManager.IMPORTANCE_LOW)
            )
        }

        /** Hands the tracker SDK its settings; its events go to SolvaRenManager. */
        fun setupSolvaRen(app: Application) {
            SolvaRen.with(app, object : Settings {
                override val isBatterySavingMode = false
                override val isWifiOnlyDataTransfer = false
                override val notification: Notification = NotificationCompat.Builder(app, CHANNEL_TRACKER)
                    .setSmallIcon(R.drawable.status_icon)
                    .setContentTitle(app.getString(R.string.notification_tracker_title))
                    .setPriority(NotificationCompat.PRIORITY_LOW)
                    .build()
            }, SolvaRenManager)
        }
    }
}

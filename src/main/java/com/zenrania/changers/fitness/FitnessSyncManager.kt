/*
 * Reads walking steps and cycling distance from Google Fit and reports them to the tracking
 * backend. It also controls whether Google Fit is the active tracking source. retrieveAndSendData
 * looks up the stored tracking statuses, picks a start date for each activity, and hands
 * asynchronous Fit history reads to result handlers. CyclingHandler turns daily cycling distances
 * into activity records, sends them, and then refreshes the cached transactions. Source activation
 * and deactivation go through the shared TrackingApi and store the returned statuses with
 * TrackingSourceManager. Background work runs in GlobalScope coroutines, so none of it is tied to
 * a screen's lifecycle.
 */
package com.zenrania.changers.fitness

import android.app.Activity
import android.content.Context
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ComponentActivity
import com.zenrania.changers.allianz.R
import com.zenrania.changers.app.App
import com.zenrania.changers.storage.Storage
import com.zenrania.changers.data.couchbase.CouchbaseEntityStore
import com.zenrania.changers.data.couchbase.TrackingStatusRepository
import com.zenrania.changers.data.permissions.TrackingPermissions
import com.zenrania.changers.domain.model.shared.Distance
import com.zenrania.changers.domain.model.tracking.ActivitySource
import com.zenrania.changers.domain.model.tracking.TrackingSource.GOOGLE_FIT
import com.zenrania.changers.domain.model.tracking.TrackingStatus
import com.zenrania.changers.domain.model.tracking.TransactionType
import com.zenrania.changers.service.webapi.callbacks.BaseCallback
import com.zenrania.changers.service.webapi.tracking.TrackingApi
import com.zenrania.changers.tracking.sources.TrackingSourceManager
import com.zenrania.changers.base2.TrackingBaseActivity
import com.zenrania.commonclient.format.ChangersLogger
import com.zenrania.commonclient.format.ValueFormatter
import com.zenrania.commonclient.network.Translator
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.fitness.Fitness
import com.google.android.gms.fitness.FitnessActivities
import com.google.android.gms.fitness.FitnessOptions
import com.google.android.gms.fitness.data.DataSource
import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.fitness.request.DataReadRequest
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.LocalDate
import org.joda.time.format.DateTimeFormat
import com.zenrania.changers.auth.AuthTokenCache
import com.zenrania.changers.data.couchbase.SequenceStoreImpl
import com.zenrania.changers.data.couchbase.SharedTimeStore
import com.zenrania.changers.data.web.shared.ServerConfig
import com.zenrania.changers.data.web.tracking.ITrackingApi
import com.zenrania.changers.domain.model.activity.CreateMobilityActivityResponse
import com.zenrania.changers.domain.model.tracking.TrackingSource
import com.zenrania.changers.domain.model.transaction.ReadTransactions
import com.zenrania.changers.domain.model.activity.Transaction
import com.zenrania.changers.shared.callback.EmptyReadCallback
import com.zenrania.changers.view.shared.CategoryResources
import com.zenrania.changers.view.shared.RepositoryProvider
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import kotlinx.coroutines.CoroutineScope
import kotlin.math.roundToInt

/**
 * authTokenRepo is used only to build the TrackingApi held in api. Every other field is a fixed
 * val, so an instance carries no changing state of its own.
 */
class FitnessSyncManager(authTokenRepo: Storage<String>) {

    companion object {
        private val TAG = FitnessSyncManager::class.simpleName
        /**
         * Public accessor for the logging tag, read by the nested subscription listeners.
         */
        val tag get() = TAG

        /**
         * True when the Google Fit app package is present on the device. It says nothing about
         * sign-in or granted permissions.
         */
        fun isGoogleFitInstalled(context: Context): Boolean {
            return ValueFormatter.isPackageInstalled(
                "com.google.android.apps.fitness",
                context.packageManager
            )
        }
    }

    /**
     * Used here for activating and deactivating sources, and by the nested CyclingHandler, which
     * sends cycling activities through fitnessSync.api.
     */
    internal val api = TrackingApi(authTokenRepo)

    /**
     * Each entry gets read access in buildFitnessOptions, and subscribeToRecording subscribes to
     * entries not yet recorded. Adding a type therefore widens both the options and the recording
     * subscriptions.
     */
    private val dataTypes = listOf(
        DataType.TYPE_STEP_COUNT_CUMULATIVE,
        DataType.TYPE_WORKOUT_EXERCISE,
        DataType.TYPE_STEP_COUNT_DELTA,
        DataType.TYPE_STEP_COUNT_CADENCE,
        DataType.TYPE_CYCLING_PEDALING_CADENCE,
        DataType.TYPE_CYCLING_WHEEL_REVOLUTION,
        DataType.TYPE_CYCLING_WHEEL_RPM,
        DataType.TYPE_DISTANCE_DELTA,
        DataType.AGGREGATE_STEP_COUNT_DELTA,
        DataType.AGGREGATE_ACTIVITY_SUMMARY,
        DataType.AGGREGATE_DISTANCE_DELTA,
        DataType.TYPE_ACTIVITY_SEGMENT,
        DataType.TYPE_ACTIVITY_SEGMENT,
        DataType.AGGREGATE_SPEED_SUMMARY,
        DataType.TYPE_SPEED)

    /**
     * fetchSteps names this derived step-delta stream as the source for its step aggregation, so
     * the daily step totals come from that stream.
     */
    private val fitnessDataSource: DataSource = DataSource.Builder()
        .setDataType(DataType.TYPE_STEP_COUNT_DELTA)
        .setType(DataSource.TYPE_DERIVED)
        .setStreamName("estimated_steps")
        .setAppPackageName("com.google.android.gms")
        .build()

    /**
     * Cycling activity names handed to DistanceFetchJob as the activity types for cycling
     * distance.
     */
    private val activityTypes = listOf(
        FitnessActivities.BIKING,
        FitnessActivities.BIKING_HAND,
        FitnessActivities.BIKING_MOUNTAIN,
        FitnessActivities.BIKING_ROAD,
        FitnessActivities.BIKING_SPINNING,
        FitnessActivities.BIKING_STATIONARY,
        FitnessActivities.BIKING_UTILITY
    )

    /**
     * Builds options that request read access, and no write access, for every entry of dataTypes.
     */
    fun buildFitnessOptions(): FitnessOptions {
        return with(FitnessOptions.builder()) {
            dataTypes.forEach {
                addDataType(it, FitnessOptions.ACCESS_READ)
            }
            build()
        }
    }

    fun showInstallDialog(activityContext: Activity) {
        // Nothing is shown unless the activity is a TrackingBaseActivity with a loaded
        // translation, because the message and the cancel label come from that translation.
        if (activityContext is TrackingBaseActivity) {
            activityContext.translation?.let { translation ->
                AlertDialog.Builder(activityContext).setTitle(R.string.install_gfit_title)
                    .setMessage(translation.formatSingle(R.string.install_gfit_message))
                    .setPositiveButton(R.string.action_install_google_fit) { dialog, _ ->
                        activityContext.startActivity(
                            ValueFormatter.playStoreIntent(
                                "com.google.android.apps.fitness"
                            )
                        )
                        dialog.dismiss()
                    }
                    .setNegativeButton(translation.formatSingle(R.string.dialog_cancel)) { dialog, _ ->
                        val googleFitSystems = ArrayList<TrackingStatus>()
                        TrackingStatusRepository(App.couchbase).findAll()
                            .forEach {
                                if (it.sourceId == GOOGLE_FIT)
                                    googleFitSystems.add(it)
                            }
                        if (googleFitSystems.isNotEmpty()) {
                            deactivateSources(googleFitSystems) {
                                dialog.dismiss()
                            }
                        } else {
                            dialog.dismiss()
                        }
                    }
                    .show()
            }
        }
    }

    // Deactivates the given sources one after another, then calls onComplete.
    private fun deactivateSources(
        trackingStatuses: List<TrackingStatus>,
        onComplete: () -> Unit
    ) {
        // Base case: an empty list, including an initial call with no statuses, completes
        // immediately.
        if (trackingStatuses.isEmpty()) {
            onComplete()
            return
        }

        // Handles the head of the list and recurses on the rest from onSuccess, so the calls run
        // strictly one after another. For statuses A, B and C the order is: deactivate A, save,
        // deactivate B, save, deactivate C, save, then onComplete.
        val status = trackingStatuses.first()
        val remaining = trackingStatuses.drop(1)
        api.deactivateSource(ActivitySource(status.activityId),
            object : BaseCallback<ArrayList<TrackingStatus>>() {

                override fun onSuccess(result: ArrayList<TrackingStatus>) {
                    // Saves the statuses the server returns before moving on, so local state is
                    // updated after each step.
                    TrackingSourceManager.saveSources(result)

                    deactivateSources(remaining, onComplete)
                }
            })
    }

    /**
     * Makes Google Fit the source for the given transaction types. When permissions are missing,
     * it only requests them and activates nothing in this call.
     */
    fun activateSources(context: AppCompatActivity, transactionTypes: List<TransactionType>) {
        ChangersLogger.logMessage(TAG, "#checkPermissionsAndActivate.")
        if (!TrackingPermissions.hasPermissions(context, GOOGLE_FIT)) {
            TrackingPermissions.requestPermissions(context, GOOGLE_FIT, transactionTypes)
        } else {
            val repository: CouchbaseEntityStore<TrackingStatus> =
                TrackingStatusRepository(App.couchbase)
            // Nothing to do when every type is already tracked by Google Fit
            if (transactionTypes.all {
                    // Statuses are looked up by the type's code. A type counts as done only when
                    // its stored status exists and names Google Fit. If even one type fails this
                    // check, all of them go to activation, including those already set.
                    val status =
                        repository.findById(
                            it.code.toLong()
                        )
                    status != null && status.sourceId == GOOGLE_FIT
                }) return

            // Each type gets its own activateSource call without waiting for the previous one, and
            // every response is saved on its own as it arrives.
            GlobalScope.launch(Dispatchers.Main) {
                transactionTypes.forEach {
                    api.activateSource(
                        ActivitySource(
                            it,
                            GOOGLE_FIT
                        ), object : BaseCallback<ArrayList<TrackingStatus>>() {

                            override fun onSuccess(result: ArrayList<TrackingStatus>) {
                                TrackingSourceManager.saveSources(result)
                            }
                        })
                }
            }
        }
    }

    fun requestPermissions(context: Activity, fitnessOptions: FitnessOptions, requestCode: Int) {
        // The result of this check is not used; permissions are requested for any request code.
        arrayOf(102, 101, 103).contains(requestCode)
        // Uses the last signed-in account. The grant result comes back to the activity under
        // requestCode.
        GoogleSignIn.requestPermissions(
            context,
            requestCode,
            GoogleSignIn.getLastSignedInAccount(context),
            fitnessOptions
        )
    }

    /**
     * Syncs at most the last seven days. Each activity starts from the later of its status's
     * update date and seven days ago, and ends today. Example: on the 20th, a status updated on
     * the 10th starts from the 13th, while one updated on the 18th starts from the 18th.
     */
    fun retrieveAndSendData(context: Context, view: TextView? = null) {
        ChangersLogger.logMessage(TAG, "#retrieveAndSendGoogleFitData.")

        // Keys the statuses by activityId. If two statuses share an id, the later one in findAll
        // wins, because toMap keeps the last pair.
        val sources = TrackingStatusRepository(App.couchbase).findAll().map { it.activityId to it }.toMap()

        val minusDays = LocalDate.now().minusDays(7)
        val status = sources[TransactionType.ACTIVITY_WALKING]
        // Without a walking status nothing is fetched, cycling included, because the cycling block
        // sits inside this check.
        if (status != null) {
            // updatedAt is read as a UTC instant and reduced to its date, so the day boundary
            // follows UTC rather than the device zone.
            val walkingUpdatedAt = DateTime(status.updatedAt, DateTimeZone.UTC).toLocalDate()
            val walkingFromDate = if (minusDays.isAfter(walkingUpdatedAt)) minusDays else walkingUpdatedAt

            val toDate: LocalDate = LocalDate.now()
            ChangersLogger.logMessage(
                TAG, "Walking source last updated: " + walkingUpdatedAt.toString(
                    DateTimeFormat.shortDateTime()
                ) + "."
            )
            ChangersLogger.logMessage(TAG, "Fetching steps since: $walkingFromDate.")
            sources[TransactionType.ACTIVITY_WALKING]?.sourceId?.run {
                if (this == GOOGLE_FIT) {
                    // Steps are fetched only when Google Fit is the walking source. StepsCallback
                    // receives the per-day results.
                    fetchSteps(context, walkingFromDate, toDate, StepsCallback(this@FitnessSyncManager, view, context))
                    updateLastSyncTime()
                }
            }

            sources[TransactionType.ACTIVITY_CYCLING]?.let {
                val cyclingUpdatedAt = DateTime(it.updatedAt, DateTimeZone.UTC).toLocalDate()
                ChangersLogger.logMessage(
                    TAG,
                    "Cycling source last updated: " + cyclingUpdatedAt.toString(DateTimeFormat.shortDateTime())
                )
                val cyclingFromDate = if (minusDays.isAfter(cyclingUpdatedAt))
                    minusDays else
                    cyclingUpdatedAt
                ChangersLogger.logMessage(
                    TAG,
                    "Fetching cycling since: ${cyclingFromDate.toString(DateTimeFormat.shortDateTime())}."
                )
                if (it.sourceId == GOOGLE_FIT) {
                    // CyclingHandler receives the per-day distances and durations once the fetch
                    // job reports them.
                    val handler = CyclingHandler(this@FitnessSyncManager, view)
                    fetchDistance(context, cyclingFromDate, toDate, activityTypes, handler)
                    // Recorded only for a Google Fit cycling status, and before
                    // the asynchronous fetch finishes.
                    updateLastSyncTime()
                }
            }
        }
    }

    /**
     * Stores wall-clock milliseconds in preferences. It is called after each Google Fit fetch
     * request, so one sync can write it twice.
     */
    private fun updateLastSyncTime() {
        App.prefs.googleFitLastSubmission = System.currentTimeMillis()
    }

    /**
     * Subscribes the recording client to each dataTypes entry not already among the account's
     * subscriptions. It does nothing when no account is signed in.
     */
    fun subscribeToRecording(context: ComponentActivity) {
        GoogleSignIn.getLastSignedInAccount(context)?.let { account ->
            Fitness.getRecordingClient(context, account).listSubscriptions()
                .addOnSuccessListener { subscriptions ->
                    val subscribed = dataTypes - subscriptions.mapNotNull { it.dataType }
                    ChangersLogger.logMessage(TAG, subscribed.toString())
                    subscribed.forEach {
                        // Each subscription reports through its own logging listeners, and a
                        // failure for one type does not stop the others.
                        Fitness.getRecordingClient(context, account)
                            .subscribe(it)
                            .addOnSuccessListener(SubscribeSuccessListener(it))
                            .addOnFailureListener(SubscribeFailureListener(it))
                    }
                }
        }
    }

    /**
     * Starts distance collection with an empty accumulator map. Without a signed-in account it
     * returns without ever calling function.
     */
    private fun fetchDistance(
        context: Context,
        first: LocalDate,
        second: LocalDate,
        activityTypes: List<String>,
        function: (Map<LocalDate, Pair<Distance, Long>>) -> Unit
    ) {
        ChangersLogger.logMessage(TAG, "Fetching distance from $first to $second")
        GoogleSignIn.getLastSignedInAccount(context)?.let { account ->
            launchDistanceFetch(context, account, first, second, activityTypes, function, mutableMapOf())
        }
    }

    internal fun launchDistanceFetch(
        context: Context,
        account: GoogleSignInAccount,
        startAtDate: LocalDate,
        endAtDate: LocalDate,
        activityTypes: List<String>,
        function: (Map<LocalDate, Pair<Distance, Long>>) -> Unit,
        map: MutableMap<LocalDate, Pair<Distance, Long>>
    ) {
        // Runs DistanceFetchJob on the IO dispatcher with the given accumulator map. function
        // later receives the results keyed by date, each holding a distance and a Long that
        // CyclingHandler treats as minutes.
        GlobalScope.launch(
            Dispatchers.IO,
            block = { DistanceFetchJob(this@FitnessSyncManager, startAtDate, endAtDate, function, map, context, account, activityTypes).run() }
        )
    }

    /**
     * Requests one bucket per day of step totals, plus move minutes, over whole days in the device
     * zone. For dates 13 to 20, the range is 13 00:00:00 to 20 23:59:59.
     */
    private fun fetchSteps(
        context: Context,
        startAtDate: LocalDate,
        endAtDate: LocalDate,
        function: (Map<LocalDate, List<Int>>) -> Unit
    ) {
        val startAt: DateTime = startAtDate.toDateTimeAtStartOfDay()
        // Adding a day and stepping back one second keeps all of endAtDate in range without
        // reaching into the following day.
        val endAt: DateTime = endAtDate.plusDays(1).toDateTimeAtStartOfDay().minusSeconds(1)
        ChangersLogger.logMessage(TAG, "Fetching steps from $startAt to $endAt")
        GoogleSignIn.getLastSignedInAccount(context)?.let { account ->
            val historyClient = Fitness.getHistoryClient(context, account)
            val response = historyClient.readData(
                DataReadRequest.Builder()
                    .setTimeRange(startAt.millis, endAt.millis, TimeUnit.MILLISECONDS)
                    .aggregate(fitnessDataSource, DataType.AGGREGATE_STEP_COUNT_DELTA)
                    .aggregate(DataType.AGGREGATE_MOVE_MINUTES)
                    .bucketByTime(1, TimeUnit.DAYS)
                    .enableServerQueries()
                    .build()
            )
            // readData returns a task at once. StepsResultHandler is then invoked on the IO
            // dispatcher with that task and the callback.
            GlobalScope.launch(Dispatchers.IO, block = { StepsResultHandler(response, function)() })
        }
    }

    fun syncHistory(
        context: Context,
        translation: Translator,
        account: GoogleSignInAccount,
        current: LocalDate,
        last: LocalDate,
        logTv: TextView
    ) {
        // An empty range, where current is after last, starts no job. Otherwise HistorySyncJob
        // runs on the IO dispatcher and receives logTv.
        if (current.isAfter(last)) {
            return
        }
        GlobalScope.launch(
            Dispatchers.IO,
            block = { HistorySyncJob(this@FitnessSyncManager, current, logTv, context, account, translation, last).run() }
        )
    }



    class SubscribeFailureListener(private val dataType: DataType) : OnFailureListener {
        /**
         * Logs only which data type failed to subscribe; the exception itself is not recorded.
         */
        override fun onFailure(it: Exception) {
            ChangersLogger.logMessage(tag, "There was a problem subscribing to ${dataType.name}.")
        }
    }

    class SubscribeSuccessListener(private val dataType: DataType) : OnSuccessListener<Void> {
        override fun onSuccess(v: Void?) {
            ChangersLogger.logMessage(tag, "Successfully subscribed to ${dataType.name}!")
        }
    }

    /**
     * Invoked with per-day cycling totals, keyed by date, each holding a distance and a Long count
     * of minutes.
     */
    class CyclingHandler(private val fitnessSync: FitnessSyncManager, val view: TextView?) :
            (Map<LocalDate, Pair<Distance, Long>>) -> Unit {
        override fun invoke(cyclingDistances: Map<LocalDate, Pair<Distance, Long>>) {
            // Days with zero or negative meters are dropped before any record is built.
            val values = cyclingDistances.filterValues { it.first.toMeters() > 0.0 }
            // Distance is rounded to whole meters for both amount and distance. The timestamp is
            // the date's midnight in UTC, in Unix seconds, and minutes become seconds. Example:
            // 1234.6 m over 45 minutes gives amount 1235, distance 1235 and seconds 2700.
            val activities = values.map { (date, distance) ->
                ITrackingApi.ActivityData(
                        TrackingSource.GOOGLE_FIT.code,
                        TransactionType.ACTIVITY_CYCLING.code.toLong(),
                        amount = distance.first.toMeters().roundToInt(),
                        distance = distance.first.toMeters().roundToInt(),
                        timeStamp = ValueFormatter.toUnixSeconds(date.toDateTimeAtStartOfDay(DateTimeZone.UTC)),
                        seconds = TimeUnit.MINUTES.toSeconds(distance.second)
                )
            }
            if (activities.isNotEmpty()) {
                for (activity in activities) {
                    // Unix seconds are multiplied back to milliseconds for the log line; a null
                    // timestamp logs as 0.
                    ChangersLogger.logMessage(FitnessSyncManager::class.simpleName, "Biking -> date: ${(activity.timeStamp ?: 0L) * 1000L}, Distance: ${activity.distance}m")
                }
                view?.post(BikingHeaderRunnable(view))
                // Sends all records in one request with the token read from AuthTokenCache. The
                // callback also receives the list so it can log the sent records.
                fitnessSync.api.sendActivities(activities.toMutableList(), CyclingSendCallback(this, activities), AuthTokenCache.load())
            } else {
                // When every day was filtered out, nothing is sent and the view, if one is given,
                // shows a no-activities note.
                view?.post(NoActivityMessage(view))
                ChangersLogger.logMessage(FitnessSyncManager::class.simpleName, "Google Fit provided no distance for biking. ")
            }
        }

        /**
         * On a successful send, logs the records, updates the view, and starts a forced reload of
         * transactions covering the dates in the response.
         */
        class CyclingSendCallback(
                private val handler: CyclingHandler,
                private val list: List<ITrackingApi.ActivityData>
        ) : BaseCallback<ArrayList<CreateMobilityActivityResponse>>() {
            override fun onSuccess(result: ArrayList<CreateMobilityActivityResponse>) {
                // Work after success runs on the Default dispatcher, and UI changes go through
                // view.post so they reach the main thread.
                GlobalScope.launch(Dispatchers.Default) {
                    ChangersLogger.logMessage(FitnessSyncManager::class.simpleName, "Google Fit steps submitted: ")
                    for (activity in list) {
                        ChangersLogger.logMessage(FitnessSyncManager::class.simpleName, "Date: ${(activity.timeStamp ?: 0L) * 1000L}, Steps: ${activity.amount}, Distance: ${activity.distance}m")
                    }
                    handler.view?.let { it.post(AcceptedBikingRunnable(it, result)) }

                    // The reload spans from the date ValueFormatter.earliestDate derives from the
                    // response up to today in the server's time zone. Both dates are formatted as
                    // yyyy-MM-dd.
                    val fromDate = ValueFormatter.earliestDate(result).toString("yyyy-MM-dd")
                    val toDate = DateTime.now(ServerConfig.serverTimezone).toString("yyyy-MM-dd")
                    val callback = EmptyReadCallback<List<Transaction>>()
                    // The read's results go to an EmptyReadCallback. It sets forceRefresh and
                    // requests every sorted activity type and every category slug.
                    val interactor = ReadTransactions(
                            callback,
                            CoroutineScope(Dispatchers.Default),
                            CoroutineScope(Dispatchers.IO),
                            RepositoryProvider.instance.provideActivityCacheRepository(),
                            SharedTimeStore,
                            SequenceStoreImpl,
                            fromDate,
                            toDate,
                            TransactionType.getSortedActivities().map { it.code },
                            CategoryResources.categorySlugs(),
                            forceRefresh = true
                    )
                    interactor.perform()
                }
            }

            /**
             * Tells BaseCallback to skip its default error handling when this send fails.
             */
            override fun shouldSkipDefaultError(): Boolean = true
        }

        /**
         * Appends a plain-text notice to the log view. It is posted through the view so it runs on
         * the UI thread.
         */
        class NoActivityMessage(private val view: TextView) : Runnable {
            override fun run() {
                view.append("\n NO BIKING ACTIVITIES FOUND\n")
            }
        }
    }
}

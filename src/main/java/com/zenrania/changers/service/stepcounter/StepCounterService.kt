/*
 * Runs step counting as a foreground service that shows today's steps in an ongoing notification
 * and uploads unsent step records on a repeating schedule. A "start foreground" intent, sent by
 * setupForegroundService or by an elapsed-realtime alarm, posts submitTask on a main-thread
 * handler. That task caches an auth token, submits dirty steps, moves the alarm to 15 minutes
 * ahead and reposts itself after 5 minutes. A "stop foreground" intent clears the handler and
 * removes the notification. One StepCounterDataService, kept in the companion object and built on
 * first use, serves every caller.
 */
package com.zenrania.changers.service.stepcounter

import android.app.AlarmManager
import android.app.Notification
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.PowerManager
import android.os.SystemClock
import androidx.core.app.AlarmManagerCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.zenrania.changers.allianz.R
import com.zenrania.changers.app.App
import com.zenrania.changers.auth.AuthTokenCache
import com.zenrania.changers.data.accessors.TransactionRepository
import com.zenrania.changers.data.couchbase.TrackingStatusRepository
import com.zenrania.changers.data.steps.StepsDataMapper
import com.zenrania.changers.domain.model.tracking.TrackingSource
import com.zenrania.changers.domain.model.tracking.TransactionType
import com.zenrania.changers.presentation.login.AccountAuthenticator
import com.zenrania.changers.presentation.onboarding.SplashActivityAuto
import com.zenrania.changers.service.sync.SyncJobBuilder
import com.zenrania.changers.shared.identity.FeatureSupport
import com.zenrania.changers.view.shared.ViewUtils2
import com.zenrania.commonclient.format.ChangersLogger
import com.zenrania.commonclient.format.NumberFormatter
import com.zenrania.commonclient.format.ValueFormatter
import com.zenrania.commonclient.network.ResourceStringProvider
import com.zenrania.commonclient.network.Translator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.joda.time.DateTime
import org.joda.time.LocalDate
import org.joda.time.format.DateTimeFormat
import java.util.concurrent.TimeUnit
import kotlin.math.max

class StepCounterService : Service() {

    /**
     * onStartCommand returns this after a successful start so that the system recreates the
     * service if it is killed.
     */
    private val startMode = Service.START_STICKY

    private val binder = LocalBinder()
    /**
     * Nothing sets this to true, so onUnbind never asks for onRebind.
     */
    private var allowRebind: Boolean = false
    /**
     * Set to true only when a start intent passes the enabled check, and set to false on stop or
     * destroy.
     */
    private var _isRunning: Boolean = false

    val isRunning get() = _isRunning

    /**
     * Runs submitTask on the main thread, and removeCallbacksAndMessages(null) on it is the only
     * way the repeat loop is stopped.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * onBind returns this so that clients in the same process can get the service object directly.
     */
    inner class LocalBinder : Binder() {
        fun getService(): StepCounterService = this@StepCounterService
    }

    /**
     * Assigned in onCreate, so createNotification must not run before onCreate.
     */
    private lateinit var translation: Translator

    /**
     * The shown count adds walking steps from transactions to the larger of the sensor total and
     * activity steps; for example, walking 500, activities 3000 and sensor 4200 give 4700. The
     * title shows that count and the message shows the goal.
     */
    private fun createNotification(stepCounterDataService: StepCounterDataService): Notification {
        val pendingIntent: PendingIntent = PendingIntent.getActivity(
            this,
            0,
            SplashActivityAuto.createIntent(this),
            0
        )

        val today = LocalDate.now()
        val activities = TransactionRepository(App.couchbase).findAll()
        val walkingStepsToday = ValueFormatter.instance.sumWalkingStepsOnDay(
            today,
            activities
        )
        val stepsTodayStepCounter = stepCounterDataService.todaySteps().toInt()
        val stepsTodayActivities = ValueFormatter.instance.sumStepsOnDay(today, activities)
        val stepsToday = walkingStepsToday + max(stepsTodayActivities, stepsTodayStepCounter)
        val goal = App.prefs.stepsGoal

        ChangersLogger.logMessage("PedometerService", "Will update notification. Listener count: $stepsTodayStepCounter. Activity count: $stepsTodayActivities -> Using ${max(stepsTodayActivities, stepsTodayStepCounter)}")
        ChangersLogger.logMessage("PedometerService",
            "Update notification. Steps: $stepsToday. Goal: $goal"
        )

        val title = translation.formatWithUnit(
            R.string.pedometer_notification_title,
            NumberFormatter.formatWholeInt(stepsToday)
        )
        val message = translation.formatWithUnit(
            R.string.pedometer_notification_message,
            NumberFormatter.formatWholeInt(goal)
        )
        var builder = NotificationCompat.Builder(this, "com.zenrania.changers.allianz.notification_channel_step_counter")
        // Do not set group for older devices
        if (Build.VERSION.SDK_INT > 26) { builder = builder.setGroup("com.zenrania.changers.allianz.tracking" )}
        val notification = builder
            .setContentTitle(title)
            .setContentText(message)
            .setSmallIcon(R.drawable.status_icon)
            .setContentIntent(pendingIntent)
            .setOngoing(true) // true = Ongoing, persistent notification
            .setOnlyAlertOnce(true) // notify only once
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setCategory(Notification.CATEGORY_SERVICE)
            .build()

        return notification
    }

    /**
     * Posting under the same NOTIFICATION_ID replaces the foreground notification in place, and
     * any error from building or posting is logged and swallowed.
     */
    private fun updateNotification(stepCounterDataService: StepCounterDataService) {
        try {
            val notification = createNotification(stepCounterDataService)
            val notificationManager: NotificationManagerCompat = NotificationManagerCompat.from(this)
            notificationManager.notify(NOTIFICATION_ID, notification)
        } catch (ex: Exception) {
            ChangersLogger.logThrowable(ex)
        }
    }

    override fun onBind(intent: Intent): IBinder {
        return binder
    }

    override fun onCreate() {
        super.onCreate()

        ChangersLogger.logMessage("PedometerService", "Step counter service started")

        translation = ResourceStringProvider(this, "allianz")

        // A service started with startForegroundService must call startForeground soon after, so
        // this is done at creation and again on each start command.
        startForeground(NOTIFICATION_ID, createNotification(getOrCreateDataService(this)))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops any pending submitTask so that the loop does not keep running on a destroyed
        // service.
        handler.removeCallbacksAndMessages(null)
        _isRunning = false
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)

        ChangersLogger.logMessage("PedometerService", "onStartCommand: ${intent?.action}")

        // Every start command, including stop and unknown actions, first rebuilds the notification
        // with current counts and promotes the service to the foreground.
        this.startForeground(NOTIFICATION_ID, createNotification(getOrCreateDataService(this)))

        when {
            intent?.action == "start foreground" -> {
                // Clearing the handler first keeps a repeated start from leaving two submit loops
                // scheduled.
                handler.removeCallbacksAndMessages(null)

                // When walking is not tracked by the step counter, the service stops itself and
                // asks not to be restarted.
                if (!isStepCounterEnabled()) {
                    stopForeground(true)
                    stopSelf()
                    return START_NOT_STICKY
                }

                handler.post(submitTask)
                this._isRunning = true
                return startMode // run until explicitly stopped.
            }
            // Stops the loop and removes the notification, but does not call stopSelf.
            intent?.action == "stop foreground" -> {
                handler.removeCallbacksAndMessages(null)
                stopForeground(true)
                this._isRunning = false
            }
        }

        return START_NOT_STICKY // don't bother trying to re-create
    }

    override fun onUnbind(intent: Intent?): Boolean {
        super.onUnbind(intent)
        // All clients have unbound with unbindService()
        return allowRebind
    }

    /**
     * The Runnable is lazy so that it can repost itself by name. If the token result is null or
     * blank, or any step throws, the run ends without reposting, so only an alarm already set can
     * start the loop again.
     */
    private val submitTask: Runnable by lazy { Runnable {
        AccountAuthenticator.requestAuthToken(
            this
        ) { future ->
            try {
                val bnd = future?.result ?: return@requestAuthToken
                val token = bnd.getString(android.accounts.AccountManager.KEY_AUTHTOKEN)
                if (token.isNullOrBlank()) { return@requestAuthToken }

                // SyncJobBuilder is given this same cache in retrieveAndSubmitStepCounterData, so
                // the token is stored before the submit.
                AuthTokenCache.instance.token = token

                ChangersLogger.logMessage(
                    "PedometerService",
                    "Saved auth token. Will submit steps."
                )

                retrieveAndSubmitStepCounterData()

                // Cancelling and then setting moves the next alarm to 15 minutes after this
                // successful run.
                cancelStepAlarm(this)
                setAlarm(this)

                handler.removeCallbacksAndMessages(null)
                handler.postDelayed(submitTask, getUpdateIntervalMillis())
            } catch (ex: Exception) {
                ChangersLogger.logException("PedometerService", ex)
            }
        }
    } }

    /**
     * There are three paths. With no dirty steps, it restarts the sensor listener and refreshes
     * the notification. With no network, it only refreshes the notification. Otherwise it runs the
     * submit job on an IO coroutine and then refreshes the notification on the main thread,
     * whether or not the job failed.
     */
    fun retrieveAndSubmitStepCounterData() {
        if (!isStepCounterEnabled()) {
            ChangersLogger.logMessage(StepCounterService::class.java.simpleName, "Step counter disabled. Not sending anything.")
            return
        }

        // Use a wakelock to submit as one transaction
        val pm = this.getSystemService(Context.POWER_SERVICE) as PowerManager
        val wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Changers::SubmitStepCount")
        // The first two paths return without releasing the lock, so the 15-second timeout ends it;
        // the upload path releases it after the refresh if it is still held.
        wl.acquire(TimeUnit.SECONDS.toMillis(15))

        printTodaySteps()

        val syncJobBuilder = SyncJobBuilder(AuthTokenCache.instance, null)
        val syncJob = syncJobBuilder.getSubmitStepsTask()

        val stepsDatabase = getOrCreateDataService(this.applicationContext)

        // This call also marks zero-step days as clean before returning the rest.
        val dirtyStepCounterSteps = stepsDatabase.dirtySteps()

        if (dirtyStepCounterSteps.isEmpty()) {
            ChangersLogger.logMessage(StepCounterService::class.java.simpleName, "no dirty steps")
            // always start listening again
            stepsDatabase.startListening(this)
            updateNotification(stepsDatabase)
        } else if (!ViewUtils2.isNetworkAvailable(this)){
            ChangersLogger.logMessage(StepCounterService::class.java.simpleName, "Network unavailable. Not sending anything.")
            updateNotification(stepsDatabase)
        } else {
            GlobalScope.launch(Dispatchers.IO) {
                try {
                    syncJob.execute()
                } catch (ex: Throwable) {
                    ChangersLogger.logError("PedometerService", "Cannot submit step counter steps", ex)
                }
                GlobalScope.launch(Dispatchers.Main) {
                    updateNotification(stepsDatabase)
                    if (wl.isHeld) { wl.release() }
                }
            }
        }
    }

    private fun printTodaySteps() {}

    companion object {
        /**
         * Shared by every service instance and companion call; once resetDataService clears it,
         * the next getOrCreateDataService builds a new one.
         */
        private var dataService: StepCounterDataService? = null

        /**
         * Sends the stop action to the service, removes the notification, and then cancels the
         * alarm so that it cannot send another start action.
         */
        fun killForegroundService(context: Context) {
            ChangersLogger.logMessage("PedometerService", "Kill step counter foreground service")
            var serviceIntent = createServiceIntent(context)
            serviceIntent.action = "stop foreground"
            context.startService(serviceIntent)
            cancelNotification(context)

            serviceIntent = createServiceIntent(context)
            serviceIntent.action = "stop foreground"
            context.startService(serviceIntent)
            cancelNotification(context)
            cancelStepAlarm(context)
        }

        fun resetDataService(context: Context) {
            dataService = null
        }

        fun createServiceIntent(context: Context): Intent {
            return Intent(
                context,
                StepCounterService::class.java
            )
        }
        /**
         * If step counter is enabled and supported, start the service and set the alarm.
         */
        fun setupForegroundService(context: Context) {
            val tag = StepCounterService::class.java.simpleName
            ChangersLogger.logMessage(
                tag,
                "Step counter supported? ${FeatureSupport.isStepCounterSupported(context)} Step counter enabled? ${isStepCounterEnabled()}"
            )
            if (FeatureSupport.isStepCounterSupported(context) && isStepCounterEnabled()) {
                val serviceIntent = createServiceIntent(context)
                serviceIntent.action = "start foreground"
                // The alarm set next sends the same start action 15 minutes later.
                ContextCompat.startForegroundService(context, serviceIntent)

                setAlarm(context)

                ChangersLogger.logMessage("PedometerService", "Setup step counter foreground service")
            }
        }

        fun createStartIntent(context: Context): Intent {
            val serviceIntent = createServiceIntent(context)
            serviceIntent.action = "start foreground"
            return serviceIntent
        }

        /**
         * Setting and cancelling build the same intent with the same request code, so
         * cancelStepAlarm targets the alarm that setAlarm registered. On API 26 and above, the
         * alarm starts the service with startForegroundService, which onStartCommand answers with
         * startForeground.
         */
        private fun createAlarmIntent(context: Context): PendingIntent? {
            val alarmIntent = createStartIntent(context)
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                PendingIntent.getForegroundService(
                    context, PENDING_INTENT_ALARM_ID,
                    alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT
                )
            } else {
                PendingIntent.getService(
                    context, PENDING_INTENT_ALARM_ID,
                    alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT
                )
            }
        }

        private fun cancelStepAlarm(context: Context) {
            val pendingIntent = createAlarmIntent(context)
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as? AlarmManager
            if (pendingIntent != null && alarmManager != null) {
                alarmManager.cancel(pendingIntent)
            }
            ChangersLogger.logMessage("PedometerService", "Alarm cancelled.")
        }

        private fun cancelNotification(context: Context) {
            val notificationManager: NotificationManagerCompat = NotificationManagerCompat.from(context)
            notificationManager.cancel(NOTIFICATION_ID)
        }

        private fun getAlarmIntervalMillis(): Long {
            return TimeUnit.MINUTES.toMillis(15)
        }

        private fun getUpdateIntervalMillis(): Long {
            return TimeUnit.MINUTES.toMillis(5)
        }

        private fun setAlarm(context: Context) {
            val pendingIntent = createAlarmIntent(context)
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as? AlarmManager

            // ELAPSED_REALTIME counts time since boot and does not wake the device, so a due alarm
            // fires when the device next wakes; setAndAllowWhileIdle lets it fire while the device
            // is idle.
            val time = SystemClock.elapsedRealtime() + getAlarmIntervalMillis()
            if (alarmManager != null && pendingIntent != null) {
                AlarmManagerCompat.setAndAllowWhileIdle(
                    alarmManager,
                    AlarmManager.ELAPSED_REALTIME,
                    time,
                    pendingIntent
                )
                ChangersLogger.logMessage(
                    "PedometerService",
                    "Alarm set to ${DateTime.now().plus(getAlarmIntervalMillis()).toString(DateTimeFormat.fullDateTime())}"
                )

            } else {
                ChangersLogger.logTagged(
                    "PedometerService",
                    "Alarm cannot be set. AlarmManager: $alarmManager. PendingIntent: $pendingIntent"
                )
            }
        }

        private fun isStepCounterEnabled(): Boolean {
            val activityWalkingStatus = TrackingStatusRepository(App.couchbase).findByTransactionTypeCode(TransactionType.ACTIVITY_WALKING.code)
            // The result is true only when a walking tracking status exists and its source is the
            // step counter, and a missing status gives false.
            val stepCounterEnabled = activityWalkingStatus?.sourceId == TrackingSource.STEP_COUNTER
            return stepCounterEnabled
        }

        private const val PENDING_INTENT_ALARM_ID: Int = 2729

        private const val NOTIFICATION_ID: Int = 2727

        /**
         * The listener is started only when the service object is first built and only if the step
         * counter is enabled at that time.
         */
        private fun getOrCreateDataService(context: Context): StepCounterDataService {
            var service = dataService
            if (service == null) {
                service =
                    StepCounterDataService(StepsDataMapper(App.couchbase))

                if (StepCounterService.isStepCounterEnabled()) {
                    service.startListening(context)
                }

                dataService = service
            }
            return service
        }
    }
}

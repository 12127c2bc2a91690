/*
 * Runs an Android service that records the device's location during a tracking session, filters
 * each fix and stores the accepted ones through LocationRepository. Bound clients get the instance
 * from LocalBinder and drive a state machine with start, stop, resume and reset, where each call
 * checks the current state first: IDLE to TRACKING to FINISHED and back to IDLE, with INTERRUPTED
 * restored after a process restart. startTracking starts the service, and onStartCommand then
 * posts a foreground notification, seeds the session with the cached last location and subscribes
 * to fused location updates. Updates are handled on an IO coroutine under a lock on the service,
 * which guards the shared locations set and lastSavedLocation. State and start time go to shared
 * preferences on every change so that restoreState can recover them in onCreate.
 */
package com.zenrania.changers.tracking.service

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.location.Location
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.os.Looper
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.core.content.PermissionChecker

import com.zenrania.changers.tracking.location.LocationEntity
import com.zenrania.changers.tracking.location.LocationRepository
import com.zenrania.changers.tracking.location.TrackingDbHelper
import com.zenrania.changers.tracking.service.TrackingState.FINISHED
import com.zenrania.changers.tracking.service.TrackingState.IDLE
import com.zenrania.changers.tracking.service.TrackingState.INTERRUPTED
import com.zenrania.changers.tracking.service.TrackingState.TRACKING
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.OnSuccessListener

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers

class TrackingService : Service() {

    /**
     * Set in onCreate, so touching it before onCreate throws.
     */
    private lateinit var database: LocationRepository

    /**
     * Accepted fixes with their database ids, in insertion order; += swaps in a new set rather
     * than mutating, and isTooOld reads last() as the most recently added entry.
     */
    private var locations = setOf<LocationEntity>()
    /**
     * The most recently accepted fix; isFarEnough measures from it, and null lets the next fix
     * pass the distance check.
     */
    var lastSavedLocation: Location? = null

    companion object {
        private const val NOTIFICATION_ID = 127365793
        /**
         * Explicit intent that startTracking uses to start this same service.
         */
        fun createIntent(context: Context) = Intent(context, TrackingService::class.java)
    }

    inner class LocalBinder : Binder() {
        /**
         * Returns the outer service so a client in the same process can call its public methods
         * directly.
         */
        fun getService() = this@TrackingService
    }

    /**
     * Milliseconds, applied only when requestLocationUpdates next runs; interval also sets the
     * refresh window in isFarEnough (4 × 15 000 = 60 s by default).
     */
    var interval = 15_000L
    var fastestInterval = 5_000L
    /**
     * Metres, compared against Location.distanceTo.
     */
    var minDistance: Int = 10
    var priority: Int = LocationRequest.PRIORITY_HIGH_ACCURACY
    /**
     * Fixes whose accuracy radius in metres is at or above this are rejected.
     */
    var accuracyThreshold = 1_000

    var groupKey = "com.zenrania.changers.tracking.service.NOTIFICATION_GROUP"

    /**
     * Updated by every callback result, filtered or not; reading it before the first update
     * throws.
     */
    lateinit var currentLocation: Location

    private var contentTextField = "Click to open"

    /**
     * Read only when buildNotification runs, so a change shows only after the notification is
     * rebuilt.
     */
    var contentText: String
        get() = contentTextField
        set(value) {
            contentTextField = value
        }

    private var contentTitleField = "Tracking in background"

    var contentTitle: String
        get() = contentTitleField
        set(value) {
            contentTitleField = value
        }

    private var smallIconField: Int? = null

    /**
     * When null, buildNotification sets no small icon.
     */
    var smallIcon: Int?
        get() = smallIconField
        set(value) {
            smallIconField = value
        }

    private var contentIntentField: PendingIntent? = null

    var contentIntent: PendingIntent?
        get() = contentIntentField
        set(value) {
            contentIntentField = value
        }

    /**
     * Epoch milliseconds; isTooOld uses it as the cutoff while no location is stored yet.
     */
    var trackingStartTime = 0L
        private set

    private val binder = LocalBinder()

    private lateinit var locationClient: FusedLocationProviderClient

    /**
     * Persists the ordinal first, then handles the start time: entering TRACKING from anything but
     * INTERRUPTED stamps the current time, so resuming keeps the session's original start.
     * Entering IDLE writes 0 to preferences but leaves the in-memory value. Example: IDLE to
     * TRACKING sets now, INTERRUPTED to TRACKING keeps the loaded time.
     */
    var state = IDLE
        private set(value) {
            // Stored as an ordinal, so reordering TrackingState would misread saved values.
            getPreferences().edit()
                .putInt("tracking_status", value.ordinal)
                .apply()
            if (value != INTERRUPTED) {
                // Here field is still the previous state.
                if (field != INTERRUPTED && value == TRACKING) {
                    trackingStartTime = System.currentTimeMillis()
                    getPreferences().edit()
                        .putLong("tracking_startTime", trackingStartTime)
                        .apply()
                } else if (value == IDLE) {
                    getPreferences().edit()
                        .putLong("tracking_startTime", 0)
                        .apply()
                }
                field = value
            } else field = value
        }

    private fun getPreferences(): SharedPreferences {
        return getSharedPreferences("com.zenrania.changers.tracking", Context.MODE_PRIVATE)
    }

    private fun startForegroundNotification() {
        startForeground(NOTIFICATION_ID, buildNotification())
    }

    /**
     * Checks permission only on API 26 and up; on denial it logs and returns with state unchanged.
     * State becomes TRACKING right away, before the started service has run onStartCommand.
     */
    private fun startTracking(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val fineLocationGranted = ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
            val coarseLocationGranted = ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION
            )

            // Either fine or coarse permission is enough.
            if (fineLocationGranted != PermissionChecker.PERMISSION_GRANTED &&
                coarseLocationGranted != PermissionChecker.PERMISSION_GRANTED) {
                Log.e(TrackingService::class.simpleName, "Location permission denied. Please request\n" +
                        " Manifest.permission.ACCESS_FINE_LOCATION or\n" +
                        " Manifest.permission.ACCESS_COARSE_LOCATION")
                return
            }

            context.startForegroundService(createIntent(context))
        } else {
            context.startService(createIntent(context))
        }
        state = TRACKING
    }

    private fun buildNotification(): Notification {
        // The channel must exist before a notification targets it on API 26+, and creating it
        // again with the same id adds no second channel.
        createNotificationChannel()

        // This channel id must match the one created in createNotificationChannel.
        val builder = NotificationCompat.Builder(this, "com.zenrania.changers.tracking")
            .apply {
                contentIntent?.let { setContentIntent(it) }
                smallIcon?.let { setSmallIcon(it) }
            }

        // Defaults off, no sound, ongoing and minimum priority keep the foreground notice silent
        // and persistent.
        return builder
            .setDefaults(0)
            .setContentTitle(contentTitle)
            .setContentText(contentText)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setSound(null)
            .setGroup(groupKey)
            .setCategory(NotificationCompat.CATEGORY_SERVICE)
            .setPriority(NotificationCompat.PRIORITY_MIN)
            .build()
    }

    private fun createNotificationChannel() {
        // Notification channels exist only from API 26.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return

        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager?
        if (notificationManager != null) {
            val channel = NotificationChannel(
                "com.zenrania.changers.tracking",
                "com.zenrania.tracking.TrackingService",
                NotificationManager.IMPORTANCE_MIN
            ).apply {
                enableLights(false)
                enableVibration(false)
                setSound(null, null)
            }
            notificationManager.createNotificationChannel(channel)
        }
    }

    /**
     * Needs a reported accuracy below the threshold; for example 12 m passes against 1 000, and a
     * fix with no accuracy fails.
     */
    private val Location.isAccurate: Boolean get() = this.hasAccuracy() && this.accuracy < accuracyThreshold

    /**
     * Rejects fixes older than the newest stored entry, or older than trackingStartTime when none
     * is stored; for example a start of 1 000 ms rejects a fix stamped 900 ms.
     */
    private val Location.isTooOld: Boolean
        get() {
            return if (locations.isEmpty()) {
                time < this@TrackingService.trackingStartTime
            } else {
                time < locations.last().location.time
            }
        }

    /**
     * True when nothing was saved yet or the fix is more than minDistance away. A closer fix still
     * passes once 4 × interval has passed since the last save and its accuracy is at most 15 m.
     * Example: 6 m away, 70 s later, 8 m accuracy gives true under the defaults.
     */
    private val Location.isFarEnough: Boolean
        get() = lastSavedLocation?.let {last ->
            val distance = last.distanceTo(this)
            if (distance > minDistance) {
                Log.d(TrackingService::class.simpleName, "New location distance is far enough. $distance")
                true
            } else {
                if (time - last.time >= interval * 4 && accuracy <= 15.0) {
                    // Refresh known time for the point once in 4 * interval
                    Log.d(TrackingService::class.simpleName, "New location is too close to last last." +
                            "Refreshing due to time interval. " +
                            "Actual: ${time}, " +
                            "last: ${last.time}. " +
                            "After ${time - last.time}")
                    true
                } else {
                    Log.d(TrackingService::class.simpleName, "New location too close to last. " +
                        "Actual: ${last.distanceTo(this)}, expected: $minDistance")
                    false
                }
            }
        } ?: true


    /**
     * Registered on the main looper by requestLocationUpdates; each result moves to an IO
     * coroutine so the blocking database save stays off the main thread.
     */
    private val locationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult) {
            locationResult?.run {
                GlobalScope.launch(Dispatchers.IO) {
                    // Results are handled one at a time. The last-location callback takes the same
                    // lock.
                    synchronized(this@TrackingService) {
                        // Only the newest fix of a batched result is considered; earlier ones in
                        // the batch are dropped.
                        val actual = locationResult.lastLocation
                        Log.d(TrackingService::class.simpleName,
                            "New location: (${actual.latitude},${actual.longitude}), \n" +
                                    "\t\tAccuracy: ${actual.accuracy}, \n" +
                                    "\t\tSpeed: ${actual.speed},\n" +
                                    "\t\tAge (since tracking started): ${(actual.time - trackingStartTime) / 1000}s\n" +
                                    "\t\t: accurate? ${actual.isAccurate} && too old? ${actual.isTooOld} && too close? ${!actual.isFarEnough}")
                        currentLocation = actual

                        // Save only accurate and not too old locations
                        if (actual.isAccurate && !actual.isTooOld && actual.isFarEnough) {
                            val new = LocationEntity(location = actual)
                            // The id that database.save returns is attached through withId before
                            // the entry joins the set.
                            this@TrackingService.locations += new.withId(database.save(new))
                            lastSavedLocation = actual
                        }
                        Log.d(TrackingService::class.simpleName,
                            "Known locations: ${this@TrackingService.locations.size}")
                    }
                }
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        // database must be ready before restoreState, which reads stored locations through it.
        locationClient = LocationServices.getFusedLocationProviderClient(this)
        database = LocationRepository(TrackingDbHelper(this))
        restoreState()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Goes first because a service started with startForegroundService must call
        // startForeground promptly.
        startForegroundNotification()
        requestLastLocation()
        requestLocationUpdates()
        // Asks the system to recreate the service after it is killed; onCreate then restores state
        // and this method subscribes again.
        return START_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? {
        return binder
    }

    /**
     * Seeds the session with the cached last fix; unlike the update callback it skips the distance
     * check and saves inside the success listener.
     */
    private fun requestLastLocation() {
        try {
            locationClient.lastLocation.addOnSuccessListener(object : OnSuccessListener<Location> {
                override fun onSuccess(lastLocation: Location?) {
                    lastLocation?.run {
                        Log.d(TrackingService::class.simpleName,
                            "New location: (${latitude},${longitude}), \n" +
                                    "\t\tAccuracy: $accuracy, \n" +
                                    "\t\tSpeed: $speed,\n" +
                                    "\t\tAge (since tracking started): ${(time - trackingStartTime) / 1000}s \n" +
                                    "\t\t: accurate? ${isAccurate} && too old? ${isTooOld} && too close? ${!isFarEnough}")
                    }

                    // Save only accurate and not too old locations
                    lastLocation?.let {location ->
                        synchronized(this@TrackingService) {
                            if (location.isAccurate && !location.isTooOld) {
                                val new = LocationEntity(location = location)
                                locations += new.withId(database.save(new))
                                lastSavedLocation = location
                            }
                        }
                    }
                }
            })
        } catch(e: SecurityException) {
            // The location client throws SecurityException when location permission is missing.
            Log.e(TrackingService::class.simpleName, "Location permission denied")
        }
    }

    private fun restoreState() {
        val status = getPreferences().getInt("tracking_status", IDLE.ordinal)
        // A stored TRACKING means the process died mid-session, so both values become INTERRUPTED
        // and the caller must resume.
        if (status == TRACKING.ordinal || status == INTERRUPTED.ordinal) {
            state = INTERRUPTED
            loadLocations()
            loadStartTime()
        } else {
            state = IDLE
        }
    }

    private fun loadLocations() {
        val loaded = database.findAll()
        // union keeps in-memory entries; whether duplicates merge depends on LocationEntity
        // equality.
        locations = locations.union(loaded)
        if (locations.isNotEmpty()) {
            // The newest fix by time becomes the distance reference.
            lastSavedLocation = locations.maxWithOrNull(TimeComparator())?.location
            state = INTERRUPTED
        }
        Log.d(TrackingService::class.simpleName, "Loaded ${locations.size} locations. Setting status to $INTERRUPTED")
    }

    private fun loadStartTime() {
        // 0 when no start time was stored.
        val time = getPreferences().getLong("tracking_startTime", 0)
        trackingStartTime = time
    }

    private class TimeComparator : Comparator<LocationEntity> {
        override fun compare(o1: LocationEntity, o2: LocationEntity): Int {
            return compareValues(o1.location.time, o2.location.time)
        }

    }

    private fun requestLocationUpdates() {
        try {
            // Removing first keeps repeated onStartCommand calls from registering the callback
            // twice.
            locationClient.removeLocationUpdates(locationCallback)
            val request = LocationRequest.create()
                .setInterval(interval)
                .setFastestInterval(fastestInterval)
                .setPriority(priority)
            locationClient.requestLocationUpdates(request, locationCallback, Looper.getMainLooper())
        } catch(e: SecurityException) {
            Log.e(TrackingService::class.simpleName, "Location permission denied")
        }
    }

    /**
     * Allowed only from FINISHED; memory clears at once, but the database clear runs
     * asynchronously and may still be in progress when this returns.
     */
    fun reset() {
        if (state == FINISHED) {
            locations = setOf()
            lastSavedLocation = null
            GlobalScope.launch(Dispatchers.IO) {
                database.clear()
                Log.d(TrackingService::class.simpleName, "AFTER DELETE: ${database.findAll().size}")
            }
            state = IDLE
        } else {
            throw IllegalStateException("You must stop tracking first.")
        }
    }

    /**
     * Allowed only from INTERRUPTED; the state setter keeps the restored start time.
     */
    fun resume(context: Context) {
        if (state == INTERRUPTED) {
            startTracking(context)
        } else {
            throw IllegalStateException("You have no tracking to resume.")
        }
    }

    /**
     * Allowed only from IDLE, so a finished session must be reset first.
     */
    fun start(context: Context) {
        if (state == IDLE) {
            startTracking(context)
        } else {
            throw IllegalStateException("You have to reset first.")
        }
    }

    /**
     * Allowed only from TRACKING; an INTERRUPTED session has to be resumed before it can be
     * stopped.
     */
    fun stop() {
        if(state == TRACKING) {
            stopForeground(true)
            stopSelf()
            locationClient.removeLocationUpdates(locationCallback)
            state = FINISHED
        } else throw IllegalStateException("You are not tracking.")
    }

    /**
     * Builds a new list each call, ordered by fix time.
     */
    fun getLocationHistory(): List<Location> {
        return locations.sortedWith(TimeComparator()).map {
            it.location
        }
    }

}

/*
 * SolvaRen forwards each call except requestRequiredLocationSettings to the TaskExecutor through
 * ready(). with() must run first: it sets up TrackerHolder and fills executor by injection, which
 * the other calls need.
 */
package de.solvaren.tracker

import android.app.Activity
import android.app.Application
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import de.solvaren.tracker.core.TaskExecutor
import de.solvaren.tracker.injection.TrackerHolder

/**
 * The SDK's entry: with() once per process (from Application.onCreate), then start(deviceToken),
 * stop(), the checks and clearData(). Events reach the Callback given to with().
 */
object SolvaRen {
    /**
     * Set by injectSolvaRen during with(); reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var executor: TaskExecutor

    @JvmStatic
    @JvmOverloads
    fun with(application: Application, settings: Settings, callback: Callback? = null) {
        // A second with() returns here, so its settings and callback are ignored and the first
        // ones stay.
        if (::executor.isInitialized) return
        TrackerHolder.initialize(application, settings)
        // Must come before executor.initialize below, because this call is what assigns executor.
        TrackerHolder.getTracker().injectSolvaRen(this)
        executor.initialize(callback)
    }

    @JvmStatic
    fun start(deviceToken: String) = ready().start(deviceToken)

    @JvmStatic
    fun stop() = ready().stop()

    @JvmStatic
    fun isTrackingActive(): Boolean = ready().isTrackingActive()

    @JvmStatic
    fun hasRequiredPermissions(): Boolean = ready().hasRequiredPermissions()

    @JvmStatic
    fun hasRequiredLocationSettings(): Boolean = ready().hasRequiredLocationSettings()

    /** Asks Play services to switch location on; the result comes to the activity under requestCode. */
    @JvmStatic
    fun requestRequiredLocationSettings(activity: Activity, requestCode: Int) {
        val request = LocationSettingsRequest.Builder()
            .addLocationRequest(LocationRequest.create().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY))
            .setAlwaysShow(true)
            .build()
        // Only a resolvable failure opens the system dialog. On success or any other failure
        // nothing happens, so no result reaches the activity.
        LocationServices.getSettingsClient(activity).checkLocationSettings(request)
            .addOnFailureListener { error ->
                if (error is ResolvableApiException) error.startResolutionForResult(activity, requestCode)
            }
    }

    @JvmStatic
    fun clearData() = ready().clearData()

    /**
     * Asks TrackerHolder for the tracker and discards the result before returning executor.
     */
    private fun ready(): TaskExecutor {
        TrackerHolder.getTracker()
        return executor
    }

    /**
     * The app's listener for tracking-start, tracking-stop and upload events; TaskExecutor calls
     * it on the main thread.
     */
    interface Callback {
        fun onEvent(event: Event)
    }
}

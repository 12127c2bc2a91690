/*
 * Holds the process-wide TrackerInjector: initialize builds the Dagger component once from the
 * Application and Settings, and getTracker returns it, throwing IllegalStateException if
 * initialize has not run yet.
 */
package de.solvaren.tracker.injection

import android.app.Application
import de.solvaren.tracker.Settings
import de.solvaren.tracker.di.DaggerTrackerComponent
import de.solvaren.tracker.di.TrackerInjector
import de.solvaren.tracker.di.factories.AppModule
import de.solvaren.tracker.di.factories.SystemServicesModule
import de.solvaren.tracker.di.factories.LocationModule
import de.solvaren.tracker.di.factories.ServicesModule
import de.solvaren.tracker.di.factories.NetworkModule

object TrackerHolder {
    private var initialized = false

    private var tracker: TrackerInjector? = null

    @JvmStatic
    fun getTracker(): TrackerInjector = tracker ?: throw IllegalStateException(
        "Tracker must be initialized using SolvaRen.with() method."
    )

    /**
     * Later calls return without effect, so Settings passed on a second call are ignored and the
     * first component stays in place.
     */
    @JvmStatic
    fun initialize(application: Application, settings: Settings) {
        // Return if Tracker is already initialized
        if (initialized) return

        tracker = DaggerTrackerComponent.builder()
            .appModule(AppModule(application))
            .servicesModule(ServicesModule(settings))
            .locationModule(LocationModule(settings))
            .contextModule(SystemServicesModule())
            .storageModule(NetworkModule())
            .build()
        // Set only after build returns, so if construction throws, initialized stays false and
        // initialize can be called again.
        initialized = true
    }
}

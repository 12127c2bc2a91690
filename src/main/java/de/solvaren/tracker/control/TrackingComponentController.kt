/*
 * Switches the tracker's components on and off to match the state that TrackingStateMachine has
 * just entered. Each of the four state methods first sets whether the wake-up and sleep modules
 * report to this controller, refreshes timeController and switches the logger. It then starts or
 * stops each tracker and scheduler in a fixed order. In the other direction, ToggleStandby events
 * reaching handleEvent become standby or wake requests on the state machine, which then calls back
 * into one of these methods.
 */
package de.solvaren.tracker.control

import dagger.Lazy
import de.solvaren.tracker.Settings
import de.solvaren.tracker.internal.core.events.BaseEvent
import de.solvaren.tracker.internal.core.events.batch.ToggleStandby
import de.solvaren.tracker.internal.services.state.ForegroundServiceStarter
import de.solvaren.tracker.internal.tracking.activity.ActivityTransitionTracker
import de.solvaren.tracker.internal.tracking.geofence.GeofenceManager
import de.solvaren.tracker.internal.work.BatteryCheckerScheduler
import de.solvaren.tracker.internal.work.EventBatchTransmitterScheduler
import de.solvaren.tracker.internal.work.TrackerCheckerScheduler
import de.solvaren.tracker.sdk.core.TrackerComponent
import de.solvaren.tracker.core.data.sensors.SensorConfig
import de.solvaren.tracker.core.data.session.SessionProvider
import de.solvaren.tracker.core.data.events.EventStore
import de.solvaren.tracker.factory.EventLogger
import de.solvaren.tracker.connectivity.ConnectivityMonitor
import de.solvaren.tracker.location.LocationTracker
import de.solvaren.tracker.sensor.injection.LocationSource
import de.solvaren.tracker.sensor.injection.LocationStore
import javax.inject.Inject
import javax.inject.Singleton

/**
 * One shared instance, so the object added as a listener in one state change is the same one
 * removed in a later one.
 */
@Singleton
class TrackingComponentController @Inject constructor(
    private val lazyStateController: Lazy<TrackingStateMachine>,
    private val stateForegroundServiceLauncher: ForegroundServiceStarter,
    private val activityTransitionTracker: ActivityTransitionTracker,
    private val connectivityTracker: ConnectivityMonitor,
    private val accelerationTracker: LocationSource,
    private val locationTracker: LocationTracker,
    private val geofenceTracker: GeofenceManager,
    private val stepTracker: LocationStore,
    private val eventBatchTransmitter: EventBatchTransmitterScheduler,
    private val trackerChecker: TrackerCheckerScheduler,
    private val batteryChecker: BatteryCheckerScheduler,
    private val wakeUpModule: SensorConfig,
    private val sleepModule: SessionProvider,
    private val timeController: EventStore,
    private val debugger: EventLogger
) : TrackerComponent {

    // The wake-up and sleep modules only report to this controller in battery saving mode.
    private fun setModulesActive(isBatterySavingMode: Boolean) {
        // This runs at the start of each state method, so a changed battery saving setting takes
        // effect at the next state change.
        if (isBatterySavingMode) {
            wakeUpModule.addListener(this)
            sleepModule.addListener(this)
        } else {
            wakeUpModule.removeListener(this)
            sleepModule.removeListener(this)
        }
    }

    /**
     * A ToggleStandby with enabled true becomes requestStandby and one with enabled false becomes
     * requestWake, both carrying the event's reason; any other event is ignored.
     */
    override fun handleEvent(event: BaseEvent) {
        if (event !is ToggleStandby) return

        event.let {
            val stateMachine = lazyStateController.get()
            if (it.enabled) {
                stateMachine.requestStandby(it.reason)
            } else {
                stateMachine.requestWake(it.reason)
            }
        }
    }

    /**
     * Used on entering Stopping; only the foreground service is started and no tracker is touched.
     */
    fun startForegroundService() {
        stateForegroundServiceLauncher.start()
    }

    /**
     * The sleep module, location tracker and acceleration tracker are stopped, while the wake-up
     * module, step, activity, connectivity and geofence trackers run and the batch transmitter is
     * scheduled with the Wi-Fi-only flag.
     */
    fun enableTracking(settings: Settings) {
        setModulesActive(settings.isBatterySavingMode)

        timeController.refresh()
        debugger.enableLogger()
        sleepModule.stop()
        wakeUpModule.start()
        stepTracker.start()
        activityTransitionTracker.start()
        connectivityTracker.start()
        locationTracker.stop()
        accelerationTracker.stop()
        geofenceTracker.start()
        batteryChecker.start()
        trackerChecker.schedule()
        eventBatchTransmitter.schedule(settings.isWifiOnlyDataTransfer)

        // The foreground service that standby or stopping started is stopped only after all
        // components have been switched.
        stateForegroundServiceLauncher.stop()
    }

    /**
     * This mirrors enableTracking: the wake-up module, step tracker and geofences stop, the sleep
     * module, location and acceleration trackers start, and the foreground service is started
     * before any of them.
     */
    fun enableStandby(settings: Settings) {
        setModulesActive(settings.isBatterySavingMode)

        timeController.refresh()
        debugger.enableLogger()
        stateForegroundServiceLauncher.start()
        wakeUpModule.stop()
        stepTracker.stop()
        geofenceTracker.stop()
        activityTransitionTracker.start()
        connectivityTracker.start()
        sleepModule.start()
        locationTracker.start()
        accelerationTracker.start()
        batteryChecker.start()
        trackerChecker.schedule()
        eventBatchTransmitter.schedule(settings.isWifiOnlyDataTransfer)
    }

    /**
     * Stops every tracker and both modules, cancels the tracker checker and stops the battery
     * checker; the batch transmitter's schedule is not touched here.
     */
    fun disableTracking(settings: Settings) {
        setModulesActive(settings.isBatterySavingMode)

        timeController.refresh()
        debugger.disableLogger()
        locationTracker.stop()
        accelerationTracker.stop()
        connectivityTracker.stop()
        activityTransitionTracker.stop()
        geofenceTracker.stop()
        stepTracker.stop()
        sleepModule.stop()
        wakeUpModule.stop()
        trackerChecker.cancel()
        batteryChecker.stop()

        stateForegroundServiceLauncher.stop()
    }

    /**
     * Runs the same steps in the same order as disableTracking; Paused and Disabled differ only in
     * the state that the state machine sends and logs.
     */
    fun pauseTracking(settings: Settings) {
        setModulesActive(settings.isBatterySavingMode)

        timeController.refresh()
        debugger.disableLogger()
        locationTracker.stop()
        accelerationTracker.stop()
        connectivityTracker.stop()
        activityTransitionTracker.stop()
        geofenceTracker.stop()
        stepTracker.stop()
        sleepModule.stop()
        wakeUpModule.stop()
        trackerChecker.cancel()
        batteryChecker.stop()

        stateForegroundServiceLauncher.stop()
    }
}

/*
 * Requests high-accuracy fused location updates on the main looper and turns each valid fix into a
 * Waypoint. Each Waypoint is cached in the session, saved asynchronously, passed to the sleep
 * module and published on the event bus. start checks the location permission and the location
 * service, and when either is missing it asks the tracking state machine to stop with a reason
 * instead of starting. currentState reads back the coordinates that onLocationResult last wrote to
 * the session.
 */
package de.solvaren.tracker.location

import android.location.Location
import android.os.Looper
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import dagger.Lazy
import de.solvaren.tracker.core.bus.EventBus
import de.solvaren.tracker.injection.system.LocationConfig
import de.solvaren.tracker.core.modules.state.TrackingState
import de.solvaren.tracker.core.modules.state.SimpleTrackingState
import de.solvaren.tracker.core.data.monitor.BatteryMonitor
import de.solvaren.tracker.core.data.events.EventStore
import de.solvaren.tracker.core.data.session.SessionProvider
import de.solvaren.tracker.core.events.LocationEvent
import de.solvaren.tracker.context.ContextProvider
import de.solvaren.tracker.control.TrackingStateMachine
import de.solvaren.tracker.injection.system.AppComponent
import de.solvaren.tracker.injection.system.LocationServiceManager
import de.solvaren.tracker.internal.core.events.batch.ToggleTracking
import de.solvaren.tracker.internal.core.events.batch.Waypoint
import de.solvaren.tracker.persistence.factory.EventRepository
import de.solvaren.tracker.storage.CoordinateValidator
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

@Singleton
class LocationTracker @Inject constructor(
    private val eventRepository: EventRepository,
    private val locationServiceManager: LocationServiceManager,
    private val permissionManager: AppComponent,
    private val fusedLocationClient: FusedLocationProviderClient,
    private val lazyStateController: Lazy<TrackingStateMachine>,
    private val timeController: EventStore,
    private val sleepModule: SessionProvider,
    private val session: BatteryMonitor,
    private val eventBus: EventBus,
    contextProvider: ContextProvider
) : LocationCallback() {

	/**
	 * A supervisor job keeps one failed save from cancelling the scope or later saves.
	 */
	private val scope = CoroutineScope(SupervisorJob().plus(contextProvider.jobContext))

	/**
	 * Set only after requestLocationUpdates returns without throwing, so a failed start leaves it
	 * false and a later start can retry.
	 */
	private var started: Boolean = false

	/**
	 * Both intervals are LOCATION_FREQUENCY_MS, so updates are neither requested nor accepted more
	 * often than that period.
	 */
	private fun createLocationRequest(): LocationRequest {
		return LocationRequest
			.create()
			.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
			.setInterval(LocationConfig.LOCATION_FREQUENCY_MS)
			.setFastestInterval(LocationConfig.LOCATION_FREQUENCY_MS)
	}

	private fun applyState(state: TrackingState) {
		session.saveLatitude(state.latitude())
		session.saveLongitude(state.longitude())
	}

	/**
	 * The state machine is resolved through Lazy only when a stop is requested, not at
	 * construction.
	 */
	private fun notifyStopReason(reason: ToggleTracking.Reason) {
		lazyStateController.get().requestStop(reason)
	}

	/**
	 * Fixes with out-of-range coordinates are skipped by onLocationResult before any state or
	 * event is produced.
	 */
	private fun isValidLocation(location: Location): Boolean {
		return CoordinateValidator.isValidLatitude(location.latitude) && CoordinateValidator.isValidLongitude(location.longitude)
	}

	private fun toWaypoint(location: Location): Waypoint {
		// Converts elapsed-realtime nanoseconds to milliseconds, so 5,000,000,000 ns becomes 5,000
		// ms, before EventStore derives the stored timestamp from it.
		val timestamp = location.elapsedRealtimeNanos / 1000000
		val estimatedTimestamp = timeController.estimateTimestamp(timestamp)
		val latitude = location.latitude
		val longitude = location.longitude
		val accuracy = location.accuracy
		// An optional reading becomes null when the fix lacks it or it is NaN, so speed, altitude
		// and bearing never carry NaN.
		val speed = if (location.hasSpeed() && !location.speed.isNaN()) location.speed else null
		val altitude = if (location.hasAltitude() && !location.altitude.isNaN()) location.altitude else null
		val bearing = if (location.hasBearing() && !location.bearing.isNaN()) location.bearing else null
		val locationProvider = location.provider

		return Waypoint(
			estimatedTimestamp,
			latitude,
			longitude,
			accuracy,
			speed,
			altitude,
			bearing,
			locationProvider
		)
	}

	/**
	 * Built from the session values that applyState last saved, not from a live fix.
	 */
	fun currentState(): TrackingState {
		return SimpleTrackingState(
			session.lastLatitude(),
			session.lastLongitude()
		)
	}

	fun isStarted(): Boolean {
		return started
	}

	fun start() {
		if (isStarted()) return

		val hasPermission = permissionManager.hasLocationPermission()
		val hasLocationService = locationServiceManager.isLocationServiceEnabled()

		// Permission is checked first, so a device missing both permission and the location
		// service reports PERMISSION.
		if (!hasPermission) {
			notifyStopReason(ToggleTracking.Reason.PERMISSION)
		} else if (!hasLocationService) {
			notifyStopReason(ToggleTracking.Reason.LOCATION_SERVICE)
		} else {
			try {
				fusedLocationClient.requestLocationUpdates(
					createLocationRequest(), this, Looper.getMainLooper()
				)
				started = true
			} catch (e: SecurityException) {
				notifyStopReason(ToggleTracking.Reason.PERMISSION)
			}
		}
	}

	/**
	 * Unlike start, this has no guard, so each call clears the flag and asks the client to remove
	 * this callback.
	 */
	fun stop() {
		started = false
		fusedLocationClient.removeLocationUpdates(this)
	}

	/**
	 * Fixes are handled in batch order. The session write, sleep module call and bus post run
	 * synchronously on the main looper, but only the repository save is launched on the scope, so
	 * it may finish after later fixes are handled.
	 */
	override fun onLocationResult(locationResult: LocationResult) {
		for (location in locationResult.locations) {
			if (!isValidLocation(location)) {
				continue
			}

			val waypoint = toWaypoint(location)

			applyState(waypoint)

			scope.launch {
				eventRepository.save(waypoint)
			}

			// Always update the sleep module
			sleepModule.onWaypoint(waypoint)

			// Publish the location on the event bus
			eventBus.post(
				LocationEvent(location)
			)
		}
	}
}

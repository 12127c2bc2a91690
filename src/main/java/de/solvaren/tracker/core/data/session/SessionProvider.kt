package de.solvaren.tracker.core.data.session

import de.solvaren.tracker.core.data.events.EventStore
import de.solvaren.tracker.geo.GeoMath
import de.solvaren.tracker.internal.core.events.batch.ToggleStandby
import de.solvaren.tracker.internal.core.events.batch.Waypoint
import de.solvaren.tracker.sdk.core.TrackerComponent

/**
 * The sleep module: while started, it keeps the last `maxFillLevel` waypoints; once it holds that
 * many and all lie within `spacing` metres of the first, the user stands still and it asks its
 * listeners to wake (leave standby).
 */
class SessionProvider(
    private val eventStore: EventStore,
    private val maxFillLevel: Int,
    private val spacing: Double
) {
    private val listeners = LinkedHashSet<TrackerComponent>()
    private val waypoints = ArrayDeque<Waypoint>()
    private var started = false

    fun addListener(listener: TrackerComponent) {
        listeners.add(listener)
    }

    fun removeListener(listener: TrackerComponent) {
        listeners.remove(listener)
    }

    fun start() {
        started = true
    }

    fun stop() {
        started = false
        waypoints.clear()
    }

    fun onWaypoint(waypoint: Waypoint) {
        if (!started) return
        waypoints.addLast(waypoint)
        while (waypoints.size > maxFillLevel) waypoints.removeFirst()
        if (waypoints.size < maxFillLevel) return
        val first = waypoints.first()
        if (waypoints.all { distanceMetres(first, it) <= spacing }) {
            waypoints.clear()
            val toggle = ToggleStandby(eventStore.now(), false, ToggleStandby.Reason.NO_MOVEMENT)
            listeners.toList().forEach { it.handleEvent(toggle) }
        }
    }

    private fun distanceMetres(a: Waypoint, b: Waypoint): Double {
        val lat1 = Math.toRadians(a.lat)
        val lat2 = Math.toRadians(b.lat)
        val h = GeoMath.haversine(lat1, lat2, Math.toRadians(b.lng - a.lng))
        return GeoMath.angleFromHaversine(h) * EARTH_RADIUS_M
    }

    private companion object {
        const val EARTH_RADIUS_M = 6_371_000.0
    }
}

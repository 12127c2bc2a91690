package de.solvaren.tracker.core.data.monitor

import de.solvaren.tracker.internal.core.events.batch.ToggleTracking

/**
 * The tracker's persisted session: worker versions, the last transition, network type and
 * position, the state machine's state, the device token and the batch identity.
 */
interface BatteryMonitor {
    var batteryCheckerVersion: Int
    var transmitterVersion: Int
    var launchCount: Int
    var trackingState: String?
    var deviceToken: String?
    var batchId: String?
    var batchCreatedAtMs: Long

    fun lastTransitionNanos(): Long
    fun setLastTransitionNanos(nanos: Long)
    fun lastNetworkType(): String?
    fun saveNetworkType(networkType: String)
    fun recordStopReason(reason: ToggleTracking.Reason)
    fun saveLatitude(latitude: Double)
    fun saveLongitude(longitude: Double)
    fun lastLatitude(): Double
    fun lastLongitude(): Double
    fun clear()
}

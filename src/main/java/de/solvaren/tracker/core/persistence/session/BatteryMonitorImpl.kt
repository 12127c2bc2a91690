/*
 * Each property and method reads or writes one key in a private SharedPreferences file. Writes use
 * apply(), which updates memory at once and saves to disk in the background. Keys never set read
 * back as 0 or as null.
 */
package de.solvaren.tracker.core.persistence.session

import android.app.Application
import android.content.Context
import de.solvaren.tracker.core.data.monitor.BatteryMonitor
import de.solvaren.tracker.internal.core.events.batch.ToggleTracking

/** BatteryMonitor kept in the tracker's own SharedPreferences file. */
class BatteryMonitorImpl(application: Application) : BatteryMonitor {
    /**
     * MODE_PRIVATE limits access to the file to this app.
     */
    private val prefs = application.getSharedPreferences("de.solvaren.tracker.session", Context.MODE_PRIVATE)

    override var batteryCheckerVersion: Int
        get() = prefs.getInt("battery_checker_version", 0)
        set(value) = prefs.edit().putInt("battery_checker_version", value).apply()
    override var transmitterVersion: Int
        get() = prefs.getInt("transmitter_version", 0)
        set(value) = prefs.edit().putInt("transmitter_version", value).apply()
    override var launchCount: Int
        get() = prefs.getInt("launch_count", 0)
        set(value) = prefs.edit().putInt("launch_count", value).apply()
    /**
     * Holds a State name, saved by the state machine on each transition; null until the first one.
     */
    override var trackingState: String?
        get() = prefs.getString("tracking_state", null)
        set(value) = prefs.edit().putString("tracking_state", value).apply()
    override var deviceToken: String?
        get() = prefs.getString("device_token", null)
        set(value) = prefs.edit().putString("device_token", value).apply()
    override var batchId: String?
        get() = prefs.getString("batch_id", null)
        set(value) = prefs.edit().putString("batch_id", value).apply()
    override var batchCreatedAtMs: Long
        get() = prefs.getLong("batch_created_at_ms", 0L)
        set(value) = prefs.edit().putLong("batch_created_at_ms", value).apply()

    override fun lastTransitionNanos(): Long = prefs.getLong("last_transition_nanos", 0L)
    override fun setLastTransitionNanos(nanos: Long) = prefs.edit().putLong("last_transition_nanos", nanos).apply()
    override fun lastNetworkType(): String? = prefs.getString("last_network_type", null)
    override fun saveNetworkType(networkType: String) = prefs.edit().putString("last_network_type", networkType).apply()
    /**
     * Stores the reason's enum name, replacing the one stored before.
     */
    override fun recordStopReason(reason: ToggleTracking.Reason) = prefs.edit().putString("stop_reason", reason.name).apply()
    /**
     * Stored as the raw IEEE 754 bits of the Double in a Long, because SharedPreferences has no
     * double type. A value such as 52.52 therefore round-trips exactly, which putFloat would not
     * do.
     */
    override fun saveLatitude(latitude: Double) = prefs.edit().putLong("latitude", latitude.toRawBits()).apply()
    override fun saveLongitude(longitude: Double) = prefs.edit().putLong("longitude", longitude.toRawBits()).apply()
    /**
     * A missing key reads as 0.0, because the default is the bit pattern of 0.0.
     */
    override fun lastLatitude(): Double = Double.fromBits(prefs.getLong("latitude", 0.0.toRawBits()))
    override fun lastLongitude(): Double = Double.fromBits(prefs.getLong("longitude", 0.0.toRawBits()))
    /**
     * Removes every key, tracking_state included; TaskExecutor.clearData writes that state back
     * afterwards.
     */
    override fun clear() = prefs.edit().clear().apply()
}

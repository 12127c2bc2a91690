/*
 * Registers for the default step-detector sensor and adds the length of each event's values array
 * to steps, which only this class can change. Neither start nor stop resets steps, so the count
 * carries across restarts. start does nothing while already registered or when the sensor is
 * missing.
 */
package de.solvaren.tracker.sensor.injection

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import de.solvaren.tracker.core.data.events.EventStore
import de.solvaren.tracker.core.data.sensors.SensorConfig

/** The step tracker: counts detected steps while started. */
class LocationStore(
    private val sensorManager: SensorManager,
    private val eventStore: EventStore,
    private val sensorConfig: SensorConfig
) : SensorEventListener {
    private var started = false
    var steps = 0
        private set

    fun start() {
        if (started) return
        val sensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR) ?: return
        started = sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL)
    }

    fun stop() {
        started = false
        sensorManager.unregisterListener(this)
    }

    override fun onSensorChanged(event: SensorEvent) {
        steps += event.values.size
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
    }
}

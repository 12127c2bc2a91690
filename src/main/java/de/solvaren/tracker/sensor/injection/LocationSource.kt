/*
 * Listens to the default accelerometer and stores each sample that EventDownsampling accepts as an
 * Acceleration event. Events are written with EventRepository.record, which sends no message.
 * Inserts run on coroutines in a SupervisorJob scope, so one failed insert does not cancel the
 * scope. start does nothing while already registered or when the device has no accelerometer.
 */
package de.solvaren.tracker.sensor.injection

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import de.solvaren.tracker.context.ContextProvider
import de.solvaren.tracker.core.common.downsampling.EventDownsampling
import de.solvaren.tracker.core.data.events.EventStore
import de.solvaren.tracker.internal.core.events.batch.Acceleration
import de.solvaren.tracker.persistence.factory.EventRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/** The acceleration tracker: stores accelerometer samples, at most maxEventRate a second. */
class LocationSource(
    private val sensorManager: SensorManager,
    private val downsampling: EventDownsampling,
    private val eventRepository: EventRepository,
    private val eventStore: EventStore,
    private val maxEventRate: Int,
    contextProvider: ContextProvider
) : SensorEventListener {
    private val scope = CoroutineScope(SupervisorJob() + contextProvider.jobContext)
    private var started = false

    fun start() {
        if (started) return
        val sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) ?: return
        started = sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL)
    }

    fun stop() {
        started = false
        sensorManager.unregisterListener(this)
    }

    override fun onSensorChanged(event: SensorEvent) {
        // SensorEvent timestamps are nanoseconds since boot, and dividing by 1_000_000 gives the
        // elapsed-realtime milliseconds that EventStore converts.
        val timestamp = eventStore.fromElapsedRealtime(event.timestamp / 1_000_000)
        // The interval passed is 1000 / rate ms: a rate of 50 gives 20 ms, and a rate of 0 or
        // below is clamped to 1, giving 1000 ms.
        if (!downsampling.accept(timestamp, 1000L / maxEventRate.coerceAtLeast(1))) return
        val acceleration = Acceleration(timestamp, event.values[0], event.values[1], event.values[2])
        scope.launch { eventRepository.record(acceleration) }
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
    }
}

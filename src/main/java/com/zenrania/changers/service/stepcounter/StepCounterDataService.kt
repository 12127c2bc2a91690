/*
 * Keeps daily StepsData records in a StepsDataMapper store: it returns the records still flagged
 * dirty, saves records, reads today's step total, and starts a StepCounterListener on the sensor
 * service when the device supports a step counter. The listener is built once with the same store
 * the service reads from.
 */
package com.zenrania.changers.service.stepcounter

import android.content.Context
import android.hardware.SensorManager
import com.zenrania.changers.data.steps.StepsData
import com.zenrania.changers.data.steps.StepsDataMapper
import com.zenrania.changers.shared.identity.FeatureSupport
import com.zenrania.commonclient.format.ChangersLogger
import org.joda.time.LocalDate

class StepCounterDataService(private val stepsDatabase: StepsDataMapper) {

    private var listener: StepCounterListener = StepCounterListener(stepsDatabase)

    /**
     * Dirty records with zero steps are saved as clean first, and then the store is read again, so
     * only dirty records with nonzero steps come back; for example, dirty days of 0 and 120 steps
     * return just the 120-step day.
     */
    fun dirtySteps(): List<StepsData> {
        val dirtySteps = stepsDatabase.findAll().filter { it.dirty }

        // mark dirty entries with zero steps as clean
        dirtySteps.forEach {
            if (it.steps == 0.0f && it.dirty) {
                stepsDatabase.save(it.copy(dirty = false))
            }
        }
        return stepsDatabase.findAll().filter { it.dirty }
    }

    private fun loadStepsFor(date: LocalDate): StepsData? {
        return stepsDatabase.findById(StepsData.toDateKey(date))
    }

    fun save(stepsData: StepsData) {
        stepsDatabase.save(stepsData)
    }

    fun startListening(context: Context) {
        if (!FeatureSupport.isStepCounterSupported(context)) { return }
        val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as? SensorManager
        if (sensorManager != null) {
            listener.startListening(sensorManager)
        } else {
            ChangersLogger.logInfo("NULL_SENSOR_MANAGER_ON_REGISTER_PEDOMETER_LISTENER")
        }
    }

    fun todaySteps(): Long {
        val today = LocalDate.now()
        // If there is no record for today, the result is 0, and toLong truncates the float count,
        // so 12.9 becomes 12.
        return loadStepsFor(today)?.steps?.toLong() ?: 0
    }

}

/*
 * Saves the car's fuel type and consumption as a car mobility setting. perform writes it through
 * the repository on the executor scope, then reports the result to the callback on the mainThread
 * scope.
 */
package com.zenrania.changers.domain.usecase.settings

import com.zenrania.changers.storage.Storage
import com.zenrania.changers.domain.model.carsettings.FuelType
import com.zenrania.changers.domain.model.carsettings.MobilitySettings
import com.zenrania.changers.domain.model.tracking.TransactionType

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class SetCarFuel(private val callback: SetCarFuelCallback,
                 private val executor: CoroutineScope,
                 private val mainThread: CoroutineScope,
                 private val repository: Storage<List<MobilitySettings>>,
                 private val cartype: FuelType,
                 private val consumption: Float) {

  fun perform() {
    // perform returns at once, and each call launches a separate write with no check for one
    // already running.
    executor.launch {
      try {
        val settings = MobilitySettings(activityTypeId = TransactionType.ACTIVITY_CAR.code,
          fuelTypeId = cartype.id,
          fuelConsumption = consumption)
        // If this write throws, onSuccess is skipped and the catch below reports the error
        // instead.
        repository.write(listOf(settings))
        mainThread.launch {
          callback.onSuccess(settings)
        }
      }
      catch (t: Throwable) {
        mainThread.launch {
          callback.onError(t)
        }
      }
    }
  }

  interface SetCarFuelCallback {
    fun onError(t: Throwable)
    fun onSuccess(entity: MobilitySettings)
  }
}

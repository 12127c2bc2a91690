/*
 * Turns carpooling on for the car by saving a car mobility setting with the given number of people
 * and share. The write runs on the executor scope, and the callback learns of success or failure
 * only through a launch on the mainThread scope.
 */
package com.zenrania.changers.domain.usecase.settings

import com.zenrania.changers.storage.Storage
import com.zenrania.changers.domain.model.carsettings.MobilitySettings
import com.zenrania.changers.domain.model.tracking.TransactionType

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class SetCarpooling(private val callback: SetCarpoolingCallback,
                    private val executor: CoroutineScope,
                    private val mainThread: CoroutineScope,
                    private val repository: Storage<List<MobilitySettings>>,
                    private val people: Int,
                    private val share: Int) {

  fun perform() {
    executor.launch {
      try {
        // Marks the car as carpooled. poolingQuantity takes people and poolingPercentage takes share, with no range
        // check on either.
        val settings = MobilitySettings(activityTypeId = TransactionType.ACTIVITY_CAR.code,
          poolingPercentage = share,
          poolingQuantity = people,
          poolingEnabled = true)
        // Fuel fields are not passed, so this record carries whatever MobilitySettings gives them
        // by default.
        repository.write(listOf(settings))
        mainThread.launch {
          callback.onSuccess(settings)
        }
      }
      catch (t: Throwable) {
        // Any Throwable from building or writing the settings ends up here.
        mainThread.launch {
          callback.onError(t)
        }
      }
    }
  }

  interface SetCarpoolingCallback {
    fun onError(t: Throwable)
    fun onSuccess(entity: MobilitySettings)
  }
}

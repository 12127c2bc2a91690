/*
 * Turns carpooling off for the car by saving a car mobility setting with pooling disabled. It
 * follows the same flow as the other settings use cases: a write on the executor scope, then a
 * launch on the mainThread scope that calls onSuccess with the saved record or onError with the
 * thrown error.
 */
package com.zenrania.changers.domain.usecase.settings

import com.zenrania.changers.storage.Storage
import com.zenrania.changers.domain.model.carsettings.MobilitySettings
import com.zenrania.changers.domain.model.tracking.TransactionType

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class StopCarpooling(private val callback: StopCarpoolingCallback,
                     private val executor: CoroutineScope,
                     private val mainThread: CoroutineScope,
                     private val repository: Storage<List<MobilitySettings>>) {

  fun perform() {
    executor.launch {
      try {
        // poolingQuantity and poolingPercentage are set to null along with poolingEnabled = false, so no old carpool
        // values are written.
        val settings = MobilitySettings(activityTypeId = TransactionType.ACTIVITY_CAR.code,
          poolingEnabled = false,
          poolingQuantity = null,
          poolingPercentage = null)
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

  /**
   * Callers implement this interface, and both of its methods run inside coroutines launched on
   * the mainThread scope.
   */
  interface StopCarpoolingCallback {
    fun onError(t: Throwable)
    fun onSuccess(entity: MobilitySettings)
  }
}

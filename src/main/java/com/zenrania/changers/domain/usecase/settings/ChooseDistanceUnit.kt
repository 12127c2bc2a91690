/*
 * Saves the chosen distance unit through the store on the executor scope, then reports on the
 * mainThread scope. The callback gets onSuccess with that same unit once the store call returns,
 * or onError with whatever the store call threw.
 */
package com.zenrania.changers.domain.usecase.settings

import com.zenrania.changers.domain.model.shared.DistanceUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ChooseDistanceUnit(
    private val callback: DistanceUnitCallback,
    private val executor: CoroutineScope,
    private val mainThread: CoroutineScope,
    private val repository: DistanceUnitStore,
    private val newUnit: DistanceUnit
) {
    fun perform() {
        executor.launch {
            try {
                repository.setDistanceUnit(newUnit)
                // This is posted only after setDistanceUnit returns, so the callback never sees a
                // unit the store rejected.
                mainThread.launch {
                    callback.onSuccess(newUnit)
                }
            } catch (e: Throwable) {
                mainThread.launch {
                    callback.onError(e)
                }
            }
        }
    }

    interface DistanceUnitCallback {
        fun onSuccess(unit: DistanceUnit)

        fun onError(e: Throwable)
    }
}

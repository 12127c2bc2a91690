/*
 * Saves the chosen weight unit through the store on the executor scope, then reports that unit, or
 * any thrown error, to the callback on the main-thread scope.
 */
package com.zenrania.changers.domain.usecase.settings

import com.zenrania.changers.domain.model.shared.WeightUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ChooseWeightUnit(
        private val callback: WeightUnitCallback,
        private val executor: CoroutineScope,
        private val mainThread: CoroutineScope,
        private val repository: WeightUnitStore,
        private val newUnit: WeightUnit) {

    fun perform() {
        executor.launch {
            try {
                repository.setWeightUnit(newUnit)
                // The callback gets the unit passed in, not a value read back from the store.
                mainThread.launch { callback.onWeightUnitLoaded(newUnit) }
            } catch (e: Throwable) {
                mainThread.launch { callback.onError(e) }
            }
        }
    }
}

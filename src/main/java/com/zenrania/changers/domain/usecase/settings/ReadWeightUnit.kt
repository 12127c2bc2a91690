/*
 * Loads the weight unit from a WeightUnitStore on the executor scope and hands it to
 * onWeightUnitLoaded on the mainThread scope; any Throwable from load() goes to onError on that
 * same scope.
 */
package com.zenrania.changers.domain.usecase.settings

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ReadWeightUnit(
	private val callback: WeightUnitCallback,
	private val executor: CoroutineScope,
	private val mainThread: CoroutineScope,
	private val repository: WeightUnitStore
) {

    fun perform() {
        executor.launch {
            try {
                val weightUnit = repository.load()
                mainThread.launch {
                    callback.onWeightUnitLoaded(weightUnit)
                }
            } catch (throwable: Throwable) {
                mainThread.launch {
                    callback.onError(throwable)
                }
            }
        }
    }
}

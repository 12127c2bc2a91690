package com.zenrania.changers.domain.usecase.settings

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ReadDistanceUnit(
	private val callback: DistanceUnitCallback,
	private val executor: CoroutineScope,
	private val mainThread: CoroutineScope,
	private val repository: DistanceUnitStore
) {

	// Loads on the executor scope and reports the result on the main thread scope.
	fun perform() {
		executor.launch {
			try {
				val unit = repository.load()
				mainThread.launch {
					callback.onDistanceUnitLoaded(unit)
				}
			} catch (e: Throwable) {
				mainThread.launch {
					callback.onError(e)
				}
			}
		}
	}

}

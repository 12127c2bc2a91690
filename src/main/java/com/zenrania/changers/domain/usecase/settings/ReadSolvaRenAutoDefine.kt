package com.zenrania.changers.domain.usecase.settings

import com.zenrania.changers.storage.Storage

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ReadSolvaRenAutoDefine(
	private val callback: Callback,
	private val executor: CoroutineScope,
	private val mainThread: CoroutineScope,
	private val repository: Storage<Boolean>
) {

	// Loads on the executor scope and reports the result on the main thread scope.
	fun perform() {
		executor.launch {
			try {
				// The !! turns a null load result into a NullPointerException, which the catch
				// below reports through onError rather than onSuccess.
				val autoDefine = repository.load()!!
				mainThread.launch {
					callback.onSuccess(autoDefine)
				}
			} catch (e: Throwable) {
				mainThread.launch {
					callback.onError(e)
				}
			}
		}
	}

	interface Callback {
		fun onSuccess(autoDefine: Boolean)

		fun onError(error: Throwable)
	}

}

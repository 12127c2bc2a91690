/*
 * Writes the autoDefine flag on the executor scope, loads it back and passes the loaded value to
 * callback.onSuccess on the mainThread scope. Any failure in writing or loading goes to onError
 * instead.
 */
package com.zenrania.changers.domain.usecase.settings

import com.zenrania.changers.storage.Storage

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class WriteSolvaRenAutoDefine(
    private val callback: Callback,
    private val executor: CoroutineScope,
    private val mainThread: CoroutineScope,
    private val repository: Storage<Boolean>,
    private val autoDefine: Boolean,
) {

    /**
     * Shares the callback contract of ReadSolvaRenAutoDefine, so one listener serves both.
     */
    interface Callback : ReadSolvaRenAutoDefine.Callback

    fun perform() {
        executor.launch {
            try {
                repository.write(autoDefine)
                // The value reported is the one read back, not autoDefine itself; a null load
                // throws and reaches onError.
                val result = repository.load()!!
                mainThread.launch {
                    callback.onSuccess(result)
                }
            } catch (
                t: Throwable
            ) {
                mainThread.launch {
                    callback.onError(t)
                }
            }
        }
    }
}

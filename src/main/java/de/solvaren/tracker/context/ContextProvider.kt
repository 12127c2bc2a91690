/*
 * Exposes coroutine contexts as open properties, so a subclass can swap the main, default and job
 * dispatchers; job work runs on the IO dispatcher.
 */
package de.solvaren.tracker.context

import javax.inject.Inject
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers

/**
 * Supplies the coroutine dispatchers used for internal work.
 */
open class ContextProvider @Inject constructor() {
	open val mainContext: CoroutineContext by lazy { Dispatchers.Main }
	open val dispatcherContext: CoroutineContext by lazy { Dispatchers.Default }
	private val ioContext: CoroutineContext by lazy { Dispatchers.IO }
	open val jobContext: CoroutineContext get() = ioContext
}

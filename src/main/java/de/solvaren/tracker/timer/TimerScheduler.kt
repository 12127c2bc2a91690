/*
 * Runs a one-shot timer that calls a listener on the main context after a delay; start replaces
 * any pending timer, and stop cancels it and drops the listener.
 */
package de.solvaren.tracker.timer

import de.solvaren.tracker.context.ContextProvider
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TimerScheduler @Inject constructor(
	private val contextProvider: ContextProvider
) {

	/**
	 * SupervisorJob keeps the scope usable after a timer job is cancelled or fails.
	 */
	private val scope = CoroutineScope(SupervisorJob() + contextProvider.mainContext)

	private var timerListener: TimerListener? = null
	private var job: Job? = null

	fun start(millis: Long, timerListener: TimerListener) {
		stop()
		this.timerListener = timerListener
		job = scope.launch { notifyAfterDelay(millis) }
	}

	fun stop() {
		job?.cancel()
		timerListener = null
	}

	private suspend fun notifyAfterDelay(millis: Long) =
		withContext(contextProvider.dispatcherContext) {
			delay(millis)
			withContext(contextProvider.mainContext) {
				timerListener?.onTimer()
				// Cleared after firing, so the listener is notified at most once per start.
				timerListener = null
			}
		}
}

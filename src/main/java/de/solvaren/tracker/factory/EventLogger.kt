/*
 * Records debug messages as Debug events in the EventRepository while enabled; callers switch it
 * with enableLogger and disableLogger, and log hands each insert to its own coroutine scope and
 * returns without waiting for it.
 */
package de.solvaren.tracker.factory

import de.solvaren.tracker.core.data.events.EventStore
import de.solvaren.tracker.context.ContextProvider
import de.solvaren.tracker.persistence.factory.EventRepository
import de.solvaren.tracker.internal.core.events.batch.Debug
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

@Singleton
class EventLogger @Inject constructor(
    private val eventRepository: EventRepository,
    private val timeController: EventStore,
    contextProvider: ContextProvider
) {
    /** Scope used for launching insert coroutines. */
    private val scope = CoroutineScope(SupervisorJob() + contextProvider.jobContext)

    /**
     * Starts false, so every log call is dropped until enableLogger runs.
     */
    var isEnabled = false
        private set

    fun enableLogger() {
        isEnabled = true
    }

    fun disableLogger() {
        isEnabled = false
    }

    fun log(topic: LogTopic, comment: String) {
        if (!isEnabled) return
        // The timestamp is taken at call time, before launch, so a delayed insert still records
        // the moment log was called.
        val currentTime = timeController.now()
        val debugEvent = Debug(timestamp = currentTime, type = topic.name, message = comment)

        scope.launch {
            eventRepository.insert(debugEvent)
        }
    }

    enum class LogTopic {
        GEOFENCE,
        PERFORMANCE,
        SDK_SETTINGS,
        STATE_CHANGE,
        TRANSMISSION
    }
}

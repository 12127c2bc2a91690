/*
 * Uploads stored events to the tracker backend page by page until the store is drained, failures
 * pile up or the connection is restricted. startTransmission loops over tryFlush, which fetches a
 * page from the repository; sendEvents builds it into a batch, serializes and compresses it, and
 * posts it through TrackerApi. On success the id is rotated, the sent events are deleted and the
 * tracked range is reported. On failure the events stay stored and the code and error body are
 * reported. failureCount and enabled are shared across calls and reset on each start.
 */
package de.solvaren.tracker.internal.network

import de.solvaren.tracker.TransmissionEvent
import de.solvaren.tracker.internal.commons.identity.DeviceIdentity
import de.solvaren.tracker.internal.commons.identity.Identifier
import de.solvaren.tracker.internal.core.events.messages.TransmissionResultEvent
import de.solvaren.tracker.injection.system.ClientSession
import de.solvaren.tracker.factory.EventLogger
import de.solvaren.tracker.factory.EventLogger.LogTopic.TRANSMISSION
import de.solvaren.tracker.modules.events.TransmissionEventMessage
import de.solvaren.tracker.serialization.EventSerializer
import de.solvaren.tracker.core.data.messaging.Messenger
import de.solvaren.tracker.core.persistence.entity.StoredEvent
import de.solvaren.tracker.persistence.factory.EventRepository
import de.solvaren.tracker.engine.common.Compressor
import de.solvaren.tracker.core.bus.EventBus
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.JsonElement
import okhttp3.RequestBody
import retrofit2.Response
import java.io.IOException
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class EventBatchUploader @Inject constructor(
    private val trackerApi: TrackerApi,
    private val eventsRepository: EventRepository,
    private val jsonConverter: EventSerializer,
    private val connectivityServiceManager: ClientSession,
    private val compressor: Compressor,
    private val identifier: Identifier,
    private val idGenerator: DeviceIdentity,
    private val eventBus: EventBus,
    private val messenger: Messenger,
    private val debugger: EventLogger
) {

    /**
     * Counts failed posts within one run; once it reaches MAX_FAILURES, isBlocked ends the loop.
     */
    private var failureCount = 0
    /**
     * Copied from the start argument and read only by isConnectionRestricted.
     */
    private var enabled = false

    @Synchronized
    suspend fun startTransmission(
        currentTimestamp: Long,
        enabled: Boolean,
        nextPageSize: Int = DEFAULT_PAGE_SIZE,
        nextFirstPageSize: Int? = null,
    ) {
        // Reset so that failures from an earlier run do not block this one.
        failureCount = 0
        this.enabled = enabled

        // With an explicit first page size only a single page is sent.
        if (nextFirstPageSize != null) {
            tryFlush(currentTimestamp, nextFirstPageSize)
            return
        }

        // Repeats until tryFlush reports done. Example: 45,000 pending events at the default page
        // size go out as 20,000, 20,000 and 5,000, and the fourth fetch comes back empty and ends
        // the loop. A failed page is not deleted, so it is fetched and retried.
        do {
            val done = tryFlush(currentTimestamp, nextPageSize)
        } while (!done)
    }

    private suspend fun tryFlush(currentTimestamp: Long, nextPageSize: Int): Boolean {
        // The page is fetched before the block check, so even a blocked call reads one page.
        val events = eventsRepository.fetchEvents(currentTimestamp, nextPageSize)

        // True means stop; false means a page was attempted and the caller should fetch again.
        if (isBlocked() || events.isEmpty()) return true

        sendEvents(events, currentTimestamp)
        return false
    }

    private suspend fun sendEvents(events: List<StoredEvent>, currentTimestamp: Long) {
        val batch = buildBatch(events, currentTimestamp)
        val response = postBatch(batch)

        if (!response.isSuccessful) {
            failureCount++
            handleFailure(response)
            return
        }

        // Runs only after a successful post, and before the sent events are deleted.
        idGenerator.rotateId()
        // Deleting only on success keeps failed events in the repository for the next fetch.
        eventsRepository.deleteEvents(events)
        handleSuccess(response, events)
    }

    private suspend fun postBatch(batch: EventBatch): Response<Unit> {
        return trackerApi.postEventBatch(
            bearer = identifier.token(),
            userAgent = identifier.userAgent(),
            batch = toRequestBody(batch),
        )
    }

    private fun buildBatch(events: List<StoredEvent>, timestamp: Long): EventBatch {
        return EventBatch(
            id = idGenerator.nextBatchId(),
            createdAt = idGenerator.createdAtMs(),
            currentTimestamp = timestamp,
            events = events.toJsonElements()
        )
    }

    private fun List<StoredEvent>.toJsonElements(): List<JsonElement> {
        // Each event's stored data is parsed back into a JSON element, so the batch embeds events
        // as JSON and not as quoted strings.
        return map { event -> jsonConverter.parse(event.data) }
    }

    private fun toRequestBody(batch: EventBatch): RequestBody {
        val batchJson = jsonConverter.json.encodeToString<EventBatch>(batch)
        return compressor.compressToBody(batchJson)
    }

    private fun handleSuccess(response: Response<Unit>, events: List<StoredEvent>) {
        val body = response.raw().receivedResponseAtMillis()
        // The page is non-empty here because tryFlush returns before sending an empty one, so
        // first and last cannot throw.
        val firstTrackedAt = events.first().trackedAtMs
        val lastTrackedAt = events.last().trackedAtMs
        val transmissionEvent =
            TransmissionEvent.Success(body, firstTrackedAt, lastTrackedAt)
        notifyTransmissionResult(body, true)
        eventBus.post(TransmissionEventMessage(transmissionEvent))
    }

    private fun handleFailure(response: Response<Unit>) {
        // The error's timestamp is when the response arrived, not when any event was tracked.
        val receivedTimestamp = response.raw().receivedResponseAtMillis()
        val errorCode = response.code()
        val errorMessage = readErrorBody(response)
        val transmissionEvent = TransmissionEvent.Error(
            eventTrackedAt = receivedTimestamp,
            errorCode = errorCode,
            errorMessage = errorMessage
        )
        notifyTransmissionResult(receivedTimestamp, false)
        val logMessage = formatError(transmissionEvent)
        debugger.log(TRANSMISSION, logMessage)
        eventBus.post(TransmissionEventMessage(transmissionEvent))
    }

    private fun formatError(transmissionEvent: TransmissionEvent.Error): String {
        return "error_code: ${transmissionEvent.errorCode}, " +
            "error_message: ${transmissionEvent.errorMessage}"
    }

    private fun readErrorBody(response: Response<Unit>): String {
        return try {
            // A missing error body or a failed read both give an empty message, so reporting
            // continues.
            response.errorBody()?.string().orEmpty()
        } catch (exception: IOException) {
            ""
        }
    }

    private fun notifyTransmissionResult(timestamp: Long, success: Boolean) {
        messenger.send(TransmissionResultEvent(timestamp, success))
    }

    private fun isBlocked(): Boolean {
        return hasExceededRetries() || isConnectionRestricted()
    }

    private fun hasExceededRetries(): Boolean {
        // With MAX_FAILURES at 5, the fifth failed post in a run blocks all further pages.
        return failureCount >= MAX_FAILURES
    }

    // The flag set on start holds transmission back unless the connectivity check passes.
    private fun isConnectionRestricted(): Boolean {
        return enabled && !connectivityServiceManager.isUnmetered()
    }

    companion object {
        private const val MAX_FAILURES = 5
        private const val DEFAULT_PAGE_SIZE = 20_000
    }
}

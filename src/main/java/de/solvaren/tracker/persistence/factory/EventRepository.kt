/*
 * Serializes batch events to JSON through the polymorphic BatchEvent serializer and inserts them
 * as StoredEvent rows stamped with the event timestamp. It reads rows due at a given time in pages
 * of at most limit, and deletes the rows passed back. save also forwards the event to the
 * Messenger, while record and insert only store it. Each database call runs on Dispatchers.IO.
 */
package de.solvaren.tracker.persistence.factory

import de.solvaren.tracker.core.data.messaging.Messenger
import de.solvaren.tracker.core.persistence.entity.StoredEvent
import de.solvaren.tracker.internal.core.events.BatchEvent
import de.solvaren.tracker.internal.core.events.batch.AndroidActivityTransition
import de.solvaren.tracker.internal.persistence.database.DatabaseProvider
import de.solvaren.tracker.serialization.EventSerializer
import kotlinx.coroutines.Dispatchers
import kotlinx.serialization.PolymorphicSerializer
import kotlinx.coroutines.withContext

/** The event queue in the Room store: batch events in as JSON, due events out, sent events deleted. */
class EventRepository(
    private val databaseProvider: DatabaseProvider,
    private val eventSerializer: EventSerializer,
    private val messenger: Messenger
) {
    suspend fun save(event: BatchEvent) {
        // The insert completes before the send, so an insert that throws skips the message.
        insert(event)
        messenger.send(event)
    }

    suspend fun record(event: BatchEvent) = insert(event)

    suspend fun saveTransition(transition: AndroidActivityTransition) = save(transition)

    suspend fun insert(event: BatchEvent) {
        val json = eventSerializer.json.encodeToString(PolymorphicSerializer(BatchEvent::class), event)
        withContext(Dispatchers.IO) {
            databaseProvider.eventDao.insert(StoredEvent(trackedAtMs = event.timestamp, data = json))
        }
    }

    suspend fun fetchEvents(timestamp: Long, limit: Int): List<StoredEvent> = withContext(Dispatchers.IO) {
        databaseProvider.eventDao.selectDueEvents(timestamp, limit)
    }

    suspend fun deleteEvents(events: List<StoredEvent>) {
        withContext(Dispatchers.IO) { databaseProvider.eventDao.delete(events) }
    }
}

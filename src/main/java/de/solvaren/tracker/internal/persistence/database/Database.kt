/*
 * Declares the Room database that stores StoredEvent rows at schema version 1 and exposes two
 * DAOs: one for events and one for raw maintenance queries.
 */
package de.solvaren.tracker.internal.persistence.database

import androidx.room.RoomDatabase
import de.solvaren.tracker.core.persistence.entity.StoredEvent
import de.solvaren.tracker.persistence.dao.EventDao
import de.solvaren.tracker.persistence.dao.RawQueryDao

@androidx.room.Database(
    entities = [
        StoredEvent::class
    ],
    version = 1,
)
abstract class Database : RoomDatabase() {
    abstract fun eventDao(): EventDao
    abstract fun maintenanceDao(): RawQueryDao
}

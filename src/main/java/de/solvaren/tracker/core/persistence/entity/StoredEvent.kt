package de.solvaren.tracker.core.persistence.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/** One queued batch event: when it was tracked, and its JSON. */
@Entity(tableName = "event")
data class StoredEvent(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    @ColumnInfo(name = "tracked_at_ms") val trackedAtMs: Long,
    @ColumnInfo(name = "data") val data: String
)

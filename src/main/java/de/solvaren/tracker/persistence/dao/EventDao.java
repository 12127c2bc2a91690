/*
 * Declares the Room operations on the event table: single and bulk insert, bulk delete, removal of
 * all rows and a read of due events.
 */
package de.solvaren.tracker.persistence.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Transaction;

import java.util.List;


import de.solvaren.tracker.core.persistence.entity.StoredEvent;

@Dao
public interface EventDao {
    @Insert
    @Transaction
    long insert(StoredEvent storedEvent);

    @Delete
    @Transaction
    int delete(List<StoredEvent> storedEvents);

    @Insert
    @Transaction
    void insertAll(List<StoredEvent> storedEvents);

    /**
     * Returns events whose tracked_at_ms is at or before timestamp, oldest first; for example,
     * limit 3 yields at most the three earliest due rows.
     */
    @Query("SELECT * FROM event WHERE tracked_at_ms <= :timestamp ORDER BY tracked_at_ms ASC LIMIT :limit")
    @Transaction
    List<StoredEvent> selectDueEvents(
            long timestamp,
            int limit
    );

    @Query("DELETE FROM event")
    @Transaction
    void deleteAll();
}

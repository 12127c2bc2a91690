package de.solvaren.tracker.persistence.dao;

import androidx.room.Dao;
import androidx.room.RawQuery;
import androidx.sqlite.db.SupportSQLiteQuery;

import kotlin.coroutines.Continuation;

@Dao
public interface RawQueryDao {
    /**
     * Room cannot check this SQL at build time, so the caller's query must yield an Integer.
     */
    @RawQuery
    Object executeRawQuery(
            SupportSQLiteQuery query,
            Continuation<? super Integer> continuation
    );
}

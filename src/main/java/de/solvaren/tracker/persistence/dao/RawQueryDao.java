/*
 * Runs a caller-built SQLite query through Room and returns its result as an int.
 */
package de.solvaren.tracker.persistence.dao;

import androidx.room.Dao;
import androidx.room.RawQuery;
import androidx.sqlite.db.SupportSQLiteQuery;


@Dao
public interface RawQueryDao {
    @RawQuery
    int executeRawQuery(
            SupportSQLiteQuery query
    );
}

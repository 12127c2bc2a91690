/*
 * Stores Android Location fixes in one SQLite table, reached through the given SQLiteOpenHelper,
 * and reads them back as LocationEntity objects. Both save paths go through writeLocation, which
 * turns a Location into ContentValues and replaces any row with the same id. Both read paths go
 * through readLocation, which rebuilds a Location from the cursor's current row. Optional readings
 * are stored as NULL columns, so their absence survives a round trip.
 */
package com.zenrania.changers.tracking.location

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.location.Location
import android.os.Build
import com.zenrania.changers.storage.Repository
import kotlin.text.trimMargin

class LocationRepository (private val helper: SQLiteOpenHelper) : Repository<LocationEntity> {
    override fun saveAll(entities: Collection<LocationEntity>): List<Long> {
        val db:SQLiteDatabase = helper.writableDatabase
        // Returns the ids in the input's order. Rows are written one at a time, so a failure
        // partway through leaves the earlier rows saved, and an entry is -1 where replace reports
        // an error.
        return entities.map { writeLocation(db, it) }
    }

    override fun clear() {
        // A null where clause deletes every row of the table.
        helper.writableDatabase
                .delete(TABLE_NAME, null, null)
    }

    override fun findAll(): List<LocationEntity> {
        val result = mutableListOf<LocationEntity>()
        val db = helper.readableDatabase
        val c = db.query(TABLE_NAME, null, null, null, null, null, null)
        // moveToFirst returns false on an empty table, so the loop is skipped and an empty list is
        // returned.
        if(c.moveToFirst()) {
            do {
                val intent = readLocation(c)
                result.add(intent)
            } while (c.moveToNext())
        }
        c.close()
        return result
    }

    override fun findById(id: Long): LocationEntity? {
        val db = helper.readableDatabase
        // The id is bound as a string argument to the primary key match; when no row matches, the
        // result is null.
        val c = db.query(TABLE_NAME, null, COLUMN_ID + "=?", arrayOf<String>(id.toString()), null, null, null)
        val result = if (c.moveToFirst()) {
            readLocation(c)
        } else null
        c.close()
        return result
    }

    override fun save(entity: LocationEntity): Long {
        val db:SQLiteDatabase = helper.writableDatabase
        return writeLocation(db, entity)
    }

    private fun readLocation(c: Cursor): LocationEntity {
        val id = c.getLong(c.getColumnIndex(COLUMN_ID))
        // Location needs its provider when it is constructed; latitude, longitude and time are
        // then set unconditionally.
        val result = Location(c.getString(c.getColumnIndex(COLUMN_PROVIDER)))
        // Each optional field is set only when its column is not NULL, because setting it also
        // marks the Location as having that reading.
        if (!c.isNull(c.getColumnIndex(COLUMN_ACCURACY))) result.accuracy = c.getFloat(c.getColumnIndex(COLUMN_ACCURACY))
        if (!c.isNull(c.getColumnIndex(COLUMN_ALTITUDE))) result.altitude = c.getDouble(c.getColumnIndex(COLUMN_ALTITUDE))
        if (!c.isNull(c.getColumnIndex(COLUMN_BEARING))) result.bearing   = c.getFloat(c.getColumnIndex(COLUMN_BEARING))
        result.latitude = c.getDouble(c.getColumnIndex(COLUMN_LATITUDE))
        result.longitude = c.getDouble(c.getColumnIndex(COLUMN_LONGITUDE))
        if (!c.isNull(c.getColumnIndex(COLUMN_SPEED))) result.speed    = c.getFloat(c.getColumnIndex(COLUMN_SPEED))
        result.time = c.getLong(c.getColumnIndex(COLUMN_TIME))
        // These three setters exist only from API 26; on older devices the stored values are not
        // read.
        if(Build.VERSION.SDK_INT >= 26) {
            result.bearingAccuracyDegrees = c.getFloat(c.getColumnIndex(COLUMN_BEARING_ACCURACY))
            result.speedAccuracyMetersPerSecond = c.getFloat(c.getColumnIndex(COLUMN_SPEED_ACCURACY))
            result.verticalAccuracyMeters = c.getFloat(c.getColumnIndex(COLUMN_VERTICAL_ACCURACY))
        }

        return LocationEntity(id, result)

    }

    private fun writeLocation(db: SQLiteDatabase, location: LocationEntity): Long {
        val values = ContentValues()
        // A null id lets SQLite assign a new integer primary key; an existing id makes replace
        // overwrite that row.
        values.put(COLUMN_ID, location.id)
        val loc = location.location
        // Absent readings are stored as NULL, so readLocation can tell them apart from a real
        // zero.
        values.put(COLUMN_ACCURACY, if (loc.hasAccuracy()) loc.accuracy else null)
        values.put(COLUMN_ALTITUDE, if (loc.hasAltitude()) loc.altitude else null)
        values.put(COLUMN_BEARING, if (loc.hasBearing()) loc.bearing else null)
        values.put(COLUMN_LATITUDE, loc.latitude)
        values.put(COLUMN_LONGITUDE, loc.longitude)
        values.put(COLUMN_PROVIDER, loc.provider)
        values.put(COLUMN_SPEED, if (loc.hasSpeed()) loc.speed else null)
        values.put(COLUMN_TIME, loc.time)

        if(Build.VERSION.SDK_INT >= 26) {
            values.put(COLUMN_BEARING_ACCURACY, loc.bearingAccuracyDegrees)
            values.put(COLUMN_SPEED_ACCURACY, loc.speedAccuracyMetersPerSecond)
            values.put(COLUMN_VERTICAL_ACCURACY, loc.verticalAccuracyMeters)
        } else {
            // Below API 26, the three accuracy columns are filled with 0f.
            values.put(COLUMN_BEARING_ACCURACY, 0f)
            values.put(COLUMN_SPEED_ACCURACY, 0f)
            values.put(COLUMN_VERTICAL_ACCURACY, 0f)
        }

        // replace removes any row with a conflicting _id before inserting, and returns the new row
        // id, or -1 on error.
        return db.replace(TABLE_NAME, null, values)
    }

    companion object {
        private const val TABLE_NAME = "locations_database"
        private const val COLUMN_ACCURACY = "accuracy"
        private const val COLUMN_ALTITUDE = "altitude"
        private const val COLUMN_BEARING = "bearing"
        private const val COLUMN_LATITUDE = "latitude"
        private const val COLUMN_LONGITUDE = "longitude"
        private const val COLUMN_PROVIDER = "provider"
        private const val COLUMN_SPEED = "speed"
        private const val COLUMN_TIME = "time"
        private const val COLUMN_ID = "_id"

        // api 26 fields
        private const val COLUMN_BEARING_ACCURACY = "bearing_accuracy"
        private const val COLUMN_SPEED_ACCURACY = "speed_accuracy"
        private const val COLUMN_VERTICAL_ACCURACY = "vertical_accuracy"

        /**
         * trimMargin strips the indentation up to each | character, leaving one column definition
         * per line.
         */
        private val CREATE_TABLE_SQL:String = """
        |create table $TABLE_NAME(
        |$COLUMN_ID integer primary key,
        |$COLUMN_ACCURACY real,
        |$COLUMN_ALTITUDE real,
        |$COLUMN_BEARING real,
        |$COLUMN_BEARING_ACCURACY real,
        |$COLUMN_LATITUDE real,
        |$COLUMN_LONGITUDE real,
        |$COLUMN_PROVIDER text,
        |$COLUMN_SPEED real,
        |$COLUMN_SPEED_ACCURACY real,
        |$COLUMN_TIME integer,
        |$COLUMN_VERTICAL_ACCURACY real
        |)
        """.trimMargin()


        /**
         * TrackingDbHelper reads this when it builds the schema from version 0.
         */
        val createTableSql: String? get () = CREATE_TABLE_SQL
    }


}

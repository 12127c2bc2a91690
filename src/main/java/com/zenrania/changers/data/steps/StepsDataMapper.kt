/*
 * Converts StepsData to and from Couchbase Lite documents for the CouchbaseEntityStore base, under
 * the entity type StepsData. setEntity writes each field under its Field column name, and toEntity
 * reads it back under the same key, so renaming an enum constant changes the stored key. The date
 * is stored as epoch milliseconds at UTC midnight.
 */
package com.zenrania.changers.data.steps

import com.zenrania.changers.data.couchbase.CouchbaseEntityStore
import com.couchbase.lite.Database
import com.couchbase.lite.Document
import com.couchbase.lite.MutableDocument
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import java.util.Locale

class StepsDataMapper(database: Database): CouchbaseEntityStore<StepsData>(database) {
    private val tableName = "StepsData"

    override fun getEntityType(): String = tableName

    override fun MutableDocument.setEntity(entity: StepsData): MutableDocument {
        setLong(Field.DATE.columnName(), entity.date.toDateTimeAtStartOfDay(DateTimeZone.UTC).millis)
        setFloat(Field.STEPS.columnName(), entity.steps)
        setFloat(Field.SENSOR_READ.columnName(), entity.sensorRead)
        setBoolean(Field.IS_DIRTY.columnName(), entity.dirty)
        setLong(Field.LAST_READ_MS.columnName(), entity.lastReadMs)
        setLong(Field.ACTIVE_TIME_MS.columnName(), entity.activeTimeMs)
        return this
    }

    override fun Document.toEntity(): StepsData {
        // This must use UTC, as setEntity does. Another zone could shift the stored millis onto
        // the adjacent day.
        val date = DateTime(getLong(Field.DATE.columnName()), DateTimeZone.UTC).toLocalDate()

        return StepsData(date,
            getFloat(Field.STEPS.columnName()),
            getFloat(Field.SENSOR_READ.columnName()),
            getBoolean(Field.IS_DIRTY.columnName()),
            getOptional(Field.LAST_READ_MS.columnName(), this::getLong) ?: 0,
            getOptional(Field.ACTIVE_TIME_MS.columnName(), this::getLong) ?: 0,)
    }


    enum class Field {
        DATE,
        STEPS,
        SENSOR_READ,
        IS_DIRTY,
        LAST_READ_MS,
        ACTIVE_TIME_MS;

        /**
         * For example, LAST_READ_MS becomes last_read_ms. Locale.ROOT keeps the key the same
         * whatever the device locale is.
         */
        fun columnName(): String = name.lowercase(Locale.ROOT)
    }
}

/*
 * Maps tracked Journey entities to Couchbase Lite documents and back. Timestamps and duration are
 * stored as longs, the activity as its numeric code, the speed as a km/h double, and each location
 * as a nested dictionary written by setLocation and read by getLocation. toEntity asserts that
 * activity, distance, both locations and speed are present and decodable, so a document missing
 * any of them throws NullPointerException; only the id may be absent.
 */
package com.zenrania.changers.data.tracking

import com.zenrania.changers.data.couchbase.CouchbaseEntityStore
import com.zenrania.changers.domain.model.shared.Distance
import com.zenrania.changers.domain.model.shared.Speed
import com.zenrania.changers.domain.model.tracking.Journey
import com.zenrania.changers.domain.model.tracking.TransactionType
import com.couchbase.lite.Database
import com.couchbase.lite.Document
import com.couchbase.lite.DictionaryInterface
import com.couchbase.lite.MutableDictionary
import com.couchbase.lite.MutableDictionaryInterface
import com.couchbase.lite.MutableDocument
import com.zenrania.changers.domain.model.shared.Location

class JourneyMapper(couchbase: Database) : CouchbaseEntityStore<Journey>(couchbase) {

    private val tableName = "Journey"

    companion object {
        private const val ID = "ID"

        private const val ACTIVITY = "ACTIVITY"

        private const val DISTANCE = "DISTANCE"

        private const val START_TIME = "START_TIME"

        private const val END_TIME = "END_TIME"

        private const val DURATION = "DURATION"

        private const val START_LOCATION = "START_LOCATION"

        private const val STOP_LOCATION = "STOP_LOCATION"

        private const val AVG_SPEED = "AVG_SPEED"
    }

    /* Save Method */
    override fun MutableDocument.setEntity(entity: Journey): MutableDocument {
        // A journey without an id writes no ID key, and toEntity reads it back through
        // getOptional.
        entity.id?.let { setLong(ID, it) }
        setInt(ACTIVITY, entity.activity.code)
        setDistance(DISTANCE, entity.distance)
        setLong(START_TIME, entity.startTime)
        setLong(END_TIME, entity.endTime)
        setLong(DURATION, entity.duration)
        setLocation(START_LOCATION, entity.startLocation)
        setLocation(STOP_LOCATION, entity.stopLocation)
        setSpeed(AVG_SPEED, entity.avgSpeed)
        return this
    }

    /* Read Methods */
    override fun Document.toEntity(): Journey {
        val id = getOptional(ID, this::getLong)

        // An unknown activity code makes fromCode return null, and the !! then throws.
        val activity: TransactionType =
                TransactionType.fromCode(getInt(ACTIVITY))!!

        val distance: Distance = getDistance(DISTANCE)!!

        // Missing timestamps or a missing duration read as 0 rather than failing.
        val startTimestamp = getLong(START_TIME)

        val stopTimestamp = getLong(END_TIME)

        val duration = getLong(DURATION)

        val startLocation = getLocation(START_LOCATION)!!

        val stopLocation = getLocation(STOP_LOCATION)!!

        val speed: Speed = getSpeed(AVG_SPEED)!!

        return Journey(id, activity, distance, startTimestamp, stopTimestamp, duration, startLocation, stopLocation, speed)
    }

    override fun getEntityType(): String {
        return tableName
    }

    /** A location as a nested dictionary of its provider, coordinates and fix time. */
    private fun MutableDictionaryInterface.setLocation(key: String, location: Location) {
        // PROVIDER is left out when null, so getLocation then passes the null from getString to
        // the Location constructor.
        setDictionary(key, MutableDictionary().apply {
            location.provider?.let { setString("PROVIDER", it) }
            setDouble("LATITUDE", location.latitude)
            setDouble("LONGITUDE", location.longitude)
            setLong("TIME", location.time)
        })
    }

    /**
     * Returns null only when the key holds no dictionary; missing coordinates or a missing time
     * inside that dictionary read as 0.
     */
    private fun DictionaryInterface.getLocation(key: String): Location? = getDictionary(key)?.run {
        Location(getString("PROVIDER")).also {
            it.latitude = getDouble("LATITUDE")
            it.longitude = getDouble("LONGITUDE")
            it.time = getLong("TIME")
        }
    }

    /** Speeds are stored as km/h. */
    private fun MutableDictionaryInterface.setSpeed(key: String, speed: Speed) {
        setDouble(key, speed.kmPerHour)
    }

    /**
     * The stored double is wrapped back into Speed in the same km/h unit that setSpeed wrote.
     */
    private fun DictionaryInterface.getSpeed(key: String): Speed? = getOptional(key, this::getDouble)?.let { Speed(it) }
}

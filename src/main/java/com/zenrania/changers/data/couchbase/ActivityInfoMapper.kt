/*
 * Maps ActivityInfo to and from Couchbase Lite documents for a CouchbaseEntityStore. The store's
 * toEntity and setEntity hooks delegate to readEntity and fillDocument, and getEntityType reports
 * "ActivityInfo". fillDocument flattens the entity into numeric fields, storing the activity type
 * as its integer code and both distances in kilometers. readEntity reverses each step with the
 * same key constants, so the two methods and the companion keys must change together.
 */
package com.zenrania.changers.data.couchbase

import com.zenrania.changers.domain.model.activity.ActivityInfo
import com.zenrania.changers.domain.model.shared.Distance
import com.zenrania.changers.domain.model.tracking.TransactionType
import com.couchbase.lite.Database
import com.couchbase.lite.Document
import com.couchbase.lite.MutableDocument

class ActivityInfoMapper(
    database: Database
) : CouchbaseEntityStore<ActivityInfo>(database) {
    override fun Document.toEntity(): ActivityInfo = readEntity(this)
    override fun MutableDocument.setEntity(entity: ActivityInfo): MutableDocument = fillDocument(this, entity)


    private val tableName: String = "ActivityInfo"

    /**
     * Writes every field on each call, so earlier values under these keys are overwritten. It
     * returns the same document it was given, which lets setEntity return it directly.
     */
    fun fillDocument(document: MutableDocument, entity: ActivityInfo): MutableDocument {
        document.setInt(KEY_ACTIVITY_ID, entity.activityId.code)
        document.setDouble(KEY_ECOINS_MULTIPLIER, entity.recoinsMultiplier)
        document.setDouble(KEY_CO2_AVOIDED, entity.co2Avoided)
        document.setDouble(KEY_CO2_EMISSIONS, entity.co2Emissions)
        document.setDouble(KEY_SPEED_LOWER_THRESHOLD, entity.speedLowerThreshold)
        document.setDouble(KEY_SPEED_UPPER_THRESHOLD, entity.speedUpperThreshold)
        document.setDouble(KEY_MAXIMUM_DISTANCE, entity.maximumDistance.kilometers)
        document.setDouble(KEY_MINIMUM_DISTANCE, entity.minimumDistance.kilometers)
        document.setLong(KEY_ORGANISATION_ID, entity.organisationId)
        return document
    }

    fun readEntity(document: Document): ActivityInfo {
        // getInt yields 0 for a missing key. If TransactionType.fromCode returns null for the
        // stored code, the !! throws NullPointerException and the whole read fails.
        val activityId = TransactionType.fromCode(document.getInt(KEY_ACTIVITY_ID))!!
        val ecoinsMultiplier = document.getDouble(KEY_ECOINS_MULTIPLIER)
        val co2Avoided = document.getDouble(KEY_CO2_AVOIDED)
        val co2Emissions = document.getDouble(KEY_CO2_EMISSIONS)
        val speedLowerThreshold = document.getDouble(KEY_SPEED_LOWER_THRESHOLD)
        val speedUpperThreshold = document.getDouble(KEY_SPEED_UPPER_THRESHOLD)
        // The stored number is the kilometers value that fillDocument wrote, passed unchanged to
        // the Distance constructor.
        val maximumDistance = Distance(document.getDouble(KEY_MAXIMUM_DISTANCE))
        val minimumDistance = Distance(document.getDouble(KEY_MINIMUM_DISTANCE))
        val organisationId = document.getLong(KEY_ORGANISATION_ID)
        return ActivityInfo(
            activityId = activityId,
            recoinsMultiplier = ecoinsMultiplier,
            co2Avoided = co2Avoided,
            co2Emissions = co2Emissions,
            speedLowerThreshold = speedLowerThreshold,
            speedUpperThreshold = speedUpperThreshold,
            maximumDistance = maximumDistance,
            minimumDistance = minimumDistance,
            organisationId = organisationId,
        )
    }

    override fun getEntityType(): String {
        return tableName
    }

    private companion object {
        /**
         * These strings are the field names inside stored documents, and they differ from the
         * property names: activityId is stored as MOBILITY_TYPE and recoinsMultiplier as
         * RECOINS_PER_METER. Renaming a key makes existing documents read 0 for that field.
         */
        private const val KEY_ACTIVITY_ID: String = "MOBILITY_TYPE"
        private const val KEY_ECOINS_MULTIPLIER: String = "RECOINS_PER_METER"
        private const val KEY_CO2_AVOIDED: String = "CO2_AVOIDED_PER_KM"
        private const val KEY_CO2_EMISSIONS: String = "CO2_EMISSIONS_PER_KM"
        private const val KEY_SPEED_LOWER_THRESHOLD: String = "LOWER_SPEED_THRESHOLD_KM_PER_HOUR"
        private const val KEY_SPEED_UPPER_THRESHOLD: String = "UPPER_SPEED_THRESHOLD_KM_PER_HOUR"
        private const val KEY_MAXIMUM_DISTANCE: String = "MAXIMUM_DISTANCE"
        private const val KEY_MINIMUM_DISTANCE: String = "MINIMUM_DISTANCE"
        private const val KEY_ORGANISATION_ID: String = "ORGANISATION_ID"
    }
}

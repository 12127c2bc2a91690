/*
 * Converts UserStatistics objects to Couchbase Lite documents and back, for use by the generic
 * CouchbaseEntityStore base class. The base class's two hooks, setEntity for writing and toEntity
 * for reading, hand off to fillDocument and readEntity. Both of those methods use the same key
 * constants from the companion object, so a field written under a key is read back from that same
 * key. getEntityType gives the store a fixed type name for this entity.
 */
package com.zenrania.changers.data.charity

import com.zenrania.changers.data.couchbase.CouchbaseEntityStore
import com.zenrania.changers.domain.model.statistics.UserStatistics
import com.couchbase.lite.Database
import com.couchbase.lite.Document
import com.couchbase.lite.MutableDocument

class UserStatisticsDao(database: Database) : CouchbaseEntityStore<UserStatistics>(database) {
    /**
     * Both hooks are one-line delegations, so any change to the mapping belongs in readEntity or
     * fillDocument.
     */
    override fun Document.toEntity(): UserStatistics = readEntity(this)
    override fun MutableDocument.setEntity(entity: UserStatistics): MutableDocument = fillDocument(this, entity)


    /**
     * getEntityType returns this fixed name, so the store uses the same type string for every
     * UserStatistics it handles.
     */
    private val tableName = "UserStatisticsDatabase"

    override fun getEntityType(): String = tableName

    // Only values that are present are written; missing ones are left out of the document.
    fun fillDocument(mutableDocument: MutableDocument, userStatistics: UserStatistics): MutableDocument {
        with(userStatistics) {
            id?.let {
                // The id is widened with toLong because readEntity reads it back with getLong.
                mutableDocument.setLong(ID, it.toLong())
            }

            organisationId?.let {
                mutableDocument.setLong(ORGANISATION_ID, it.toLong())
            }

            firstname?.let {
                mutableDocument.setString(FIRSTNAME, it)
            }

            lastname?.let {
                mutableDocument.setString(LASTNAME, it)
            }

            email?.let {
                mutableDocument.setString(EMAIL, it)
            }

            verified?.let {
                mutableDocument.setBoolean(VERIFIED, it)
            }

            isAdmin?.let {
                mutableDocument.setBoolean(IS_ADMIN, it)
            }

            enabled?.let {
                mutableDocument.setBoolean(ENABLED, it)
            }

            visible?.let {
                mutableDocument.setBoolean(VISIBLE, it)
            }

            image?.let {
                mutableDocument.setString(IMAGE, it)
            }

            backgroundImage?.let {
                mutableDocument.setString(BACKGROUND_IMAGE, it)
            }

            createdAt?.let {
                mutableDocument.setString(CREATED_AT, it)
            }

            about?.let {
                mutableDocument.setString(ABOUT, it)
            }

            // The nested values use dedicated setters, each paired with a getter in readEntity on
            // the same key, so a change to one side must be matched on the other.
            settings?.let {
                mutableDocument.setPrivacySettings(SETTINGS, it)
            }

            summary?.let {
                mutableDocument.setSummaries(SUMMARY, it)
            }

            years?.let {
                mutableDocument.setYearStatistics(YEARS, it)
            }
        }

        // The method returns the same instance it was given, so setEntity can return it straight
        // to the store.
        return mutableDocument
    }

    fun readEntity(resultSet: Document): UserStatistics =
        with(resultSet) {
            // isAdmin and enabled are listed in a different order here than in fillDocument, which
            // is harmless because every argument is named.
            UserStatistics(
                id = getOptional(ID, resultSet::getLong),
                organisationId = getOptional(ORGANISATION_ID, resultSet::getLong),
                firstname = getOptional(FIRSTNAME, resultSet::getString),
                lastname = getOptional(LASTNAME, resultSet::getString),
                email = getOptional(EMAIL, resultSet::getString),
                verified = getOptional(VERIFIED, resultSet::getBoolean),
                enabled = getOptional(ENABLED, resultSet::getBoolean),
                isAdmin = getOptional(IS_ADMIN, resultSet::getBoolean),
                visible = getOptional(VISIBLE, resultSet::getBoolean),
                image = getOptional(IMAGE, resultSet::getString),
                backgroundImage = getOptional(BACKGROUND_IMAGE, resultSet::getString),
                createdAt = getOptional(CREATED_AT, resultSet::getString),
                about = getOptional(ABOUT, resultSet::getString),
                settings = getPrivacySettings(SETTINGS),
                summary = getSummaries(SUMMARY),
                years = getYearStatistics(YEARS)
            )
        }

    /**
     * The key strings are what is actually stored in each document, so renaming one leaves values
     * saved under the old key unreadable by readEntity.
     */
    companion object {
        private const val ID = "ID"
        private const val ORGANISATION_ID = "ORGANISATION_ID"
        private const val FIRSTNAME = "FIRSTNAME"
        private const val LASTNAME = "LASTNAME"
        private const val EMAIL = "EMAIL"
        private const val VERIFIED = "VERIFIED"
        private const val IS_ADMIN = "IS_ADMIN"
        private const val ENABLED = "ENABLED"
        private const val VISIBLE = "VISIBLE"
        private const val IMAGE = "IMAGE"
        private const val BACKGROUND_IMAGE = "BACKGROUND_IMAGE"
        private const val CREATED_AT = "CREATED_AT"
        private const val ABOUT = "ABOUT"
        private const val SETTINGS = "SETTINGS"
        private const val SUMMARY = "SUMMARY"
        private const val YEARS = "YEARS"
    }
}

/*
 * Converts OrganisationStatistics to and from Couchbase Lite documents for the generic entity
 * store it extends. setEntity copies each property into an upper-case key on a mutable document,
 * and toEntity reads the same keys back. A field survives a round trip only if its key string
 * matches in both methods. Nested summary and year data go through dedicated set/get helpers
 * instead of plain scalar setters.
 */
package com.zenrania.changers.data.charity

import com.zenrania.changers.data.couchbase.CouchbaseEntityStore
import com.zenrania.changers.domain.model.statistics.OrganisationStatistics
import com.couchbase.lite.Database
import com.couchbase.lite.Document
import com.couchbase.lite.MutableDocument

class OrganisationStatisticsRepository(couchbase: Database) :
    CouchbaseEntityStore<OrganisationStatistics>(couchbase) {

    /**
     * Type name the base store obtains through getEntityType.
     */
    private val tableName: String = "OrganisationStatistics"

    override fun getEntityType(): String = tableName

    /**
     * Null properties are skipped rather than written, so a field left null keeps any value the
     * document already holds under that key, or stays absent.
     */
    override fun MutableDocument.setEntity(entity: OrganisationStatistics): MutableDocument {
        entity.id?.let { setLong("ID", it) }
        entity.name?.let { setString("NAME", it) }
        entity.displayName?.let { setString("DISPLAY_NAME", it) }
        entity.publicURL?.let { setString("PUBLIC_URL", it) }
        entity.logo?.let { setString("LOGO", it) }
        entity.isGlobal?.let { setBoolean("IS_GLOBAL", it) }
        entity.enabled?.let { setBoolean("ENABLED", it) }
        entity.country?.let { setString("COUNTRY", it) }
        entity.whiteLabel?.let { setBoolean("WHITELABEL", it) }
        entity.challengeType?.let { setInt("CHALLENGE_TYPE", it) }
        entity.users?.let { setInt("USERS", it) }

        // Summary and years use their own writer helpers; their keys must match getSummaries and
        // getYearStatistics below.
        entity.summary?.let { setSummaries("SUMMARY", it) }
        entity.years?.let { setYearStatistics("YEARS", it) }

        return this
    }

    override fun Document.toEntity(): OrganisationStatistics {

        // ID is read directly with getLong, which in Couchbase Lite yields 0 for a missing key,
        // while the other scalar fields go through valueOrNull.
        return OrganisationStatistics(
            id = getLong("ID"),
            name = valueOrNull(this, "NAME", this::getString),
            displayName = valueOrNull(this, "DISPLAY_NAME", this::getString),
            publicURL = valueOrNull(this, "PUBLIC_URL", this::getString),
            logo = valueOrNull(this, "LOGO", this::getString),
            isGlobal = valueOrNull(this, "IS_GLOBAL", this::getBoolean),
            enabled = valueOrNull(this, "ENABLED", this::getBoolean),
            country = valueOrNull(this, "COUNTRY", this::getString),
            whiteLabel = valueOrNull(this, "WHITELABEL", this::getBoolean),
            challengeType = valueOrNull(this, "CHALLENGE_TYPE", this::getInt),
            users = valueOrNull(this, "USERS", this::getInt),

            summary = getSummaries("SUMMARY"),
            years = getYearStatistics("YEARS")
        )
    }

    companion object
}

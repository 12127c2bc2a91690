/*
 * Holds one airport record whose nullable text fields and two coordinates can be read from outside
 * but only written inside the class, since it has no constructor parameters and every setter is
 * private. It is Serializable. Its equals, hashCode and toString cover all eighteen fields,
 * including the private ones that have no getter.
 */
package com.zenrania.changers.domain.model.manualentry

import java.io.Serializable

class Airport : Serializable {
    private var id: Long = 0
    private var ident: String? = null
    private var type: String? = null
    var name: String? = null
        private set
    var latitudeDeg = 0.0
        private set
    var longitudeDeg = 0.0
        private set
    private var elevationFt: Double? = null
    private var continent: String? = null
    var isoCountry: String? = null
        private set
    var isoRegion: String? = null
        private set
    var municipality: String? = null
        private set
    private var scheduledService: String? = null
    private var gpsCode: String? = null
    var iataCode: String? = null
        private set
    var localCode: String? = null
        private set
    private var homeLink: String? = null
    private var wikipediaLink: String? = null
    var keywords: String? = null
        private set

    /**
     * Two airports are equal only when every one of the eighteen fields matches; plain == on the
     * nullable strings treats two nulls as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Airport) return false
        // The coordinates use compareTo rather than ==, so NaN equals NaN but 0.0 and -0.0 differ.
        // Casting elevationFt to Any? makes it compare through Double.equals with the same rule
        // instead of IEEE equality, which keeps equals in step with hashCode.
        return id == other.id &&
                ident == other.ident &&
                type == other.type &&
                name == other.name &&
                latitudeDeg.compareTo(other.latitudeDeg) == 0 &&
                longitudeDeg.compareTo(other.longitudeDeg) == 0 &&
                (elevationFt as Any?) == (other.elevationFt as Any?) &&
                continent == other.continent &&
                isoCountry == other.isoCountry &&
                isoRegion == other.isoRegion &&
                municipality == other.municipality &&
                scheduledService == other.scheduledService &&
                gpsCode == other.gpsCode &&
                iataCode == other.iataCode &&
                localCode == other.localCode &&
                homeLink == other.homeLink &&
                wikipediaLink == other.wikipediaLink &&
                keywords == other.keywords
    }

    /**
     * Folds each field in with the usual multiply-by-31 step, and a null field adds 0.
     * Double.hashCode works on the bit pattern, so 0.0 and -0.0 hash differently, matching equals
     * above.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + (ident?.hashCode() ?: 0)
        result = 31 * result + (type?.hashCode() ?: 0)
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + latitudeDeg.hashCode()
        result = 31 * result + longitudeDeg.hashCode()
        result = 31 * result + (elevationFt?.hashCode() ?: 0)
        result = 31 * result + (continent?.hashCode() ?: 0)
        result = 31 * result + (isoCountry?.hashCode() ?: 0)
        result = 31 * result + (isoRegion?.hashCode() ?: 0)
        result = 31 * result + (municipality?.hashCode() ?: 0)
        result = 31 * result + (scheduledService?.hashCode() ?: 0)
        result = 31 * result + (gpsCode?.hashCode() ?: 0)
        result = 31 * result + (iataCode?.hashCode() ?: 0)
        result = 31 * result + (localCode?.hashCode() ?: 0)
        result = 31 * result + (homeLink?.hashCode() ?: 0)
        result = 31 * result + (wikipediaLink?.hashCode() ?: 0)
        result = 31 * result + (keywords?.hashCode() ?: 0)
        return result
    }

    /**
     * Prints every field in declaration order, including homeLink, wikipediaLink and the other
     * private ones, and shows null values as the text null.
     */
    override fun toString(): String = "Airport(" +
            "id=$id, " +
            "ident=$ident, " +
            "type=$type, " +
            "name=$name, " +
            "latitudeDeg=$latitudeDeg, " +
            "longitudeDeg=$longitudeDeg, " +
            "elevationFt=$elevationFt, " +
            "continent=$continent, " +
            "isoCountry=$isoCountry, " +
            "isoRegion=$isoRegion, " +
            "municipality=$municipality, " +
            "scheduledService=$scheduledService, " +
            "gpsCode=$gpsCode, " +
            "iataCode=$iataCode, " +
            "localCode=$localCode, " +
            "homeLink=$homeLink, " +
            "wikipediaLink=$wikipediaLink, " +
            "keywords=$keywords)"
}

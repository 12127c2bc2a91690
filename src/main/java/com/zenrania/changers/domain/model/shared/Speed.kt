/*
 * Wraps a speed in kilometres per hour and derives miles per hour from it. Equality uses
 * Double.compareTo, so it agrees with hashCode. Unlike Distance and Weight, this class is not
 * Serializable.
 */
package com.zenrania.changers.domain.model.shared

class Speed(val kmPerHour: Double) {

    /**
     * Computed once at construction, unlike Distance.toMiles(). Example: 100 km/h gives 62.1371 mph.
     */
    val milesPerHour: Double = kmPerHour * 0.621371


    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Speed) return false

        // With compareTo, NaN equals NaN and -0.0 differs from 0.0, which matches how
        // Double.hashCode behaves.
        if (kmPerHour.compareTo(other.kmPerHour) != 0) return false

        return true
    }

    override fun hashCode(): Int {
        return kmPerHour.hashCode()
    }

    override fun toString(): String {
        return "Speed(kmPerHour=$kmPerHour)"
    }

    companion object
}

/*
 * Stores a length in kilometres and converts it to meters, miles or steps. Companion factories
 * build a Distance from each of those units. Equality uses Double.compareTo, so it stays
 * consistent with hashCode, including for NaN and signed zero.
 */
package com.zenrania.changers.domain.model.shared

import java.io.Serializable

class Distance(val kilometers: Double) : Serializable {

    val meters: Double get() = kilometers * 1000

    fun toMeters(): Double = meters
    /**
     * Example: 10 km gives 6.21371 mi.
     */
    fun toMiles(): Double = kilometers * 0.621371

    // Assumes a step length of 0.8 m.
    val steps: Int get() = (meters / 0.8).toInt()

    companion object {

        // Example: 1500 m becomes 1.5 km.
        fun fromMeters(meters: Double): Distance =
            Distance(meters / 1000)

        fun of(meters: Double): Distance = fromMeters(meters)

        fun fromKilometers(kilometers: Double): Distance = Distance(kilometers)

        fun fromWholeMeters(meters: Int): Distance =
            Distance.fromMeters(meters.toDouble())

        fun fromMiles(miles: Double): Distance =
            Distance(miles / 0.621371)

        // Example: 1000 steps gives 800 m, which is 0.8 km. Reading steps back truncates toward
        // zero with toInt.
        fun fromSteps(steps: Double): Distance =
            Distance.fromMeters(steps * 0.8)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Distance) return false

        if (kilometers.compareTo(other.kilometers) != 0) return false

        return true
    }

    override fun hashCode(): Int {
        return kilometers.hashCode()
    }

    override fun toString(): String {
        return "Distance(kilometers=$kilometers)"
    }


}

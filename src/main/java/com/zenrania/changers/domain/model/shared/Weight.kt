/*
 * Wraps a mass in kilograms, converts it to pounds, and compares it by value using
 * Double.compareTo. Companion factories accept kilograms or grams.
 */
package com.zenrania.changers.domain.model.shared

import java.io.Serializable

class Weight(val kg: Double) : Serializable {

    /**
     * Example: 10 kg gives 22.0462262185 lb.
     */
    fun toPounds(): Double = kg * 2.20462262185


    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Weight) return false

        if (kg.compareTo(other.kg) != 0) return false

        return true
    }

    override fun hashCode(): Int {
        return kg.hashCode()
    }

    override fun toString(): String {
        return "Weight(kg=$kg)"
    }

    companion object {

        fun fromKg(kg: Double): Weight = Weight(kg)

        /**
         * Example: 2500 g becomes 2.5 kg.
         */
        fun fromGrams(grams: Double): Weight =
            Weight(grams / 1000)

    }
}

/*
 * Describes an activity type's reward multiplier, CO2 figures and speed and distance limits, and
 * makes it Identifiable through its activity code.
 */
package com.zenrania.changers.domain.model.activity

import com.zenrania.changers.common.Identifiable
import com.zenrania.changers.domain.model.shared.Distance
import com.zenrania.changers.domain.model.tracking.TransactionType

data class ActivityInfo(
    val activityId: TransactionType,
    val recoinsMultiplier: Double,
    val co2Avoided: Double,
    val co2Emissions: Double,
    val speedLowerThreshold: Double,
    val speedUpperThreshold: Double,
    val maximumDistance: Distance,
    val minimumDistance: Distance,
    val organisationId: Long
) : Identifiable {

    /**
     * Computed on every read rather than stored, so id always follows activityId.
     */
    override val id: Long
        get() = activityId.code.toLong()
}

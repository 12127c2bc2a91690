/*
 * Holds one year's CO2, recoin, distance and summary figures, all optional, and derives two values
 * on each read. Net CO2 is avoided minus emitted weight. Total distance sums the quantities of
 * summaries with a supported transaction type. Nothing is cached, so each access recomputes from
 * the current fields.
 */
package com.zenrania.changers.domain.model.statistics

import com.zenrania.changers.domain.model.shared.Distance
import com.zenrania.changers.domain.model.shared.Weight
import com.zenrania.changers.domain.model.tracking.isInSupportedTypes

data class YearStatistics(
    val year: String? = null,
    val co2Avoided: Weight? = null,
    val co2Emissions: Weight? = null,
    val recoinsEarned: Double? = null,
    val recoinsSpent: Double? = null,
    val meters: Distance? = null,
    val summary: List<Summary>? = null,
    val customActivityCategories: List<CustomActivityCategory>? = null
) {

    // Avoided minus emitted CO2; missing values count as zero.
    val netCo2: Weight
        get() = Weight(
            (co2Avoided?.kg ?: 0.0) - (co2Emissions?.kg ?: 0.0)
        )

    // Sums the quantities of the summaries whose transaction type is supported.
    val totalDistance: Distance
        get() {
            // This local shadows the meters property, so the stored Distance is never read here.
            var meters = 0.0
            // A null summary list skips the whole chain, leaving zero. For example, supported
            // summaries with quantities 1200 and null give 1200 meters.
            summary
                ?.filter { it.transactionTypeId.isInSupportedTypes() }
                ?.forEach {
                    meters += (it.quantity ?: 0.0)
                }
            return Distance.fromMeters(meters)
        }
}

/*
 * Holds challenge totals, all nullable with null defaults, plus per-type summaries and custom
 * activity categories.
 */
package com.zenrania.changers.domain.model.statistics

import com.zenrania.changers.domain.model.shared.Distance
import com.zenrania.changers.domain.model.shared.Weight

/**
 * With 5 kg avoided and null emissions, netCo2Avoided is Weight(5.0 - 0.0), so Weight(5.0).
 */
data class InChallengeStatistics (
    val co2Avoided: Weight? = null,
    val co2Emissions: Weight? = null,
    val recoinsEarned: Double? = null,
    val recoinsSpent: Double? = null,
    val meters: Distance? = null,

    val summary: List<Summary>? = null,
    val customActivityCategories: List<CustomActivityCategory>? = null
) {
    // Avoided minus emitted CO2, a missing value counting as zero
    val netCo2Avoided: Weight
        get() = Weight((co2Avoided?.kg ?: 0.0) - (co2Emissions?.kg ?: 0.0))
}

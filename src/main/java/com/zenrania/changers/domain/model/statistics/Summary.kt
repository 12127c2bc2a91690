/*
 * Totals for one transaction type, optionally linked to a challenge source id, using the same net
 * CO2 rule as InChallengeStatistics.
 */
package com.zenrania.changers.domain.model.statistics

import com.zenrania.changers.domain.model.shared.Weight
import com.zenrania.changers.domain.model.tracking.TransactionType

/**
 * Every field defaults to null, so Summary() is valid, and its netCo2Avoided is Weight(0.0 - 0.0),
 * so Weight(0.0).
 */
data class Summary (
    val transactionTypeId: TransactionType? = null,
    val co2Avoided: Weight? = null,
    val co2Emissions: Weight? = null,
    val recoinsEarned: Double? = null,
    val recoinsSpent: Double? = null,
    val quantity: Double? = null,
    val count: Int? = null,
    val challengeSourceId: Long? = null
) {
    // Avoided minus emitted CO2, a missing value counting as zero
    val netCo2Avoided: Weight
        get() = Weight((co2Avoided?.kg ?: 0.0) - (co2Emissions?.kg ?: 0.0))
}

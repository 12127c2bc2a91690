/*
 * Holds one team's aggregated figures: its ranked users, CO2 weights, distance, recoins earned and
 * spent, and its position out of a total.
 */
package com.zenrania.changers.domain.model.statistics

import com.zenrania.changers.domain.model.shared.Distance
import com.zenrania.changers.domain.model.shared.Weight

/**
 * Every property defaults to null, so a caller can set any subset by named arguments.
 */
data class TeamStatistics(
    val id: Long? = null,
    val name: String? = null,
    val image: String? = null,
    val users: Ranking? = null,
    val co2Avoided: Weight? = null,
    val co2Emissions: Weight? = null,
    val co2Balance: Weight? = null,
    val meters: Distance? = null,
    val recoinsEarned: Double? = null,
    val recoinsSpent: Double? = null,
    val position: Int? = null,
    val total: Int? = null,
    val averageMeters: Distance? = null,
    val averageCo2Balance: Weight? = null
)

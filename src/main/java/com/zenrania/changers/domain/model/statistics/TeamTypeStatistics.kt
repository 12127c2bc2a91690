/*
 * Holds the figures for one kind of team, with the same CO2, distance and recoin fields as a team,
 * plus its member teams.
 */
package com.zenrania.changers.domain.model.statistics

import com.zenrania.changers.domain.model.shared.Distance
import com.zenrania.changers.domain.model.shared.Weight

/**
 * Here users is a plain count, whereas TeamStatistics holds a Ranking.
 */
data class TeamTypeStatistics(
    val id: Long? = null,
    val name: String? = null,
    val users: Int? = null,
    val co2Avoided: Weight? = null,
    val co2Emissions: Weight? = null,
    val co2Balance: Weight? = null,
    val meters: Distance? = null,
    val recoinsEarned: Double? = null,
    val recoinsSpent: Double? = null,
    val position: Int? = null,
    val total: Int? = null,
    val teams: List<TeamStatistics>? = null
)

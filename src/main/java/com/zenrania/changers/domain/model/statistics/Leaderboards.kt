/*
 * Pairs a user ranking with per-team-type statistics, both nullable.
 */
package com.zenrania.changers.domain.model.statistics

data class Leaderboards (
    val users: Ranking? = null,
    val teamTypes: List<TeamTypeStatistics>? = null
)

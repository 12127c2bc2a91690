/*
 * Immutable snapshot of one leaderboard entry: the entry's name, rank out of a total, distance,
 * CO2 balance, optional challenge type, leaderboard type, rank id and recoins earned.
 */
package com.zenrania.changers.view.challenge.widget

import com.zenrania.changers.domain.model.shared.Distance
import com.zenrania.changers.domain.model.shared.Weight
import com.zenrania.changers.domain.model.statistics.ChallengeType
import com.zenrania.changers.view.challenge.LeaderboardType

data class RankingData(
    val name: String,
    val rank: Int,
    val total: Int,
    val distance: Distance,
    val co2Balance: Weight,
    val challengeType: ChallengeType?,
    val type: LeaderboardType,
    val rankId: Long,
    val recoinsEarned: Float,
)

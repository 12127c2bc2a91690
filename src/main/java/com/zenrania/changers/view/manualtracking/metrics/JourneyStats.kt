package com.zenrania.changers.view.manualtracking.metrics

import com.zenrania.changers.domain.model.shared.Distance
import com.zenrania.changers.domain.model.shared.Speed
import com.zenrania.changers.domain.model.shared.Weight
import com.zenrania.changers.domain.model.tracking.TransactionType

/**
 * The figures of one manually tracked journey as the tracking screen shows them: distance, current
 * and average speed, CO2 saved, coins earned and elapsed time in milliseconds.
 */
data class JourneyStats(
    val type: TransactionType,
    val distance: Distance,
    val speed: Speed,
    val averageSpeed: Speed,
    val savings: Weight,
    val recoins: Double,
    val elapsedTime: Long
) {
    val transactionType: TransactionType get() = type

}

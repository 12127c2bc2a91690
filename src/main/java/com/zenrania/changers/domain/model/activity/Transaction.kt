/*
 * Holds one activity transaction record: nullable links to its entity, user, organisation and
 * challenge, plus recoins, CO2 weights and timing fields. It derives a net CO2 figure from the two
 * weights and meets Identifiable through its nullable id.
 */
package com.zenrania.changers.domain.model.activity

import com.zenrania.changers.common.Identifiable
import com.zenrania.changers.domain.model.shared.Weight
import com.zenrania.changers.domain.model.tracking.TransactionType

data class Transaction(
    override val id: Long?,
    val entityId: Long?,
    val entityType: String?,
    val transactionTypeId: TransactionType?,
    val quantity: Int?,
    val recoinsEarned: Double?,
    val recoinsSpent: Double?,
    val co2Avoided: Weight?,
    val co2Emissions: Weight?,
    val startTime: String?,
    val endTime: String?,
    val userId: Long?,
    val sequence: Int?,
    val duration: Long?,
    val organisationId: Long?,
    val challengeId: Long?,
    val createdAt: String?,
    val updatedAt: String?,
    val challengeSourceId: Long?,
    val entity: ActivityEntity?,
): Identifiable {

    // Avoided minus emitted CO2; a missing value counts as zero.
    fun getNetCO2(): Weight {
        // For example, 5.0 kg avoided and 1.5 kg emitted give 3.5 kg. Both weights null give zero,
        // and the result goes negative when emissions exceed avoidance.
        return Weight((co2Avoided?.kg ?: 0.0) - (co2Emissions?.kg ?: 0.0))
    }

}

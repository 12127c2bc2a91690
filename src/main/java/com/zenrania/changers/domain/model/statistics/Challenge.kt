/*
 * Holds one challenge as nullable fields whose identity rests on id alone. It also checks type
 * against ChallengeType codes and tests whether any source falls in a chosen subset of
 * TransactionType.
 */
package com.zenrania.changers.domain.model.statistics

import com.zenrania.changers.common.Identifiable
import com.zenrania.changers.domain.model.tracking.TransactionType
import com.zenrania.changers.domain.model.tracking.isActivityCarOrAirplane

data class Challenge(
    override val id: Long? = null,
    val organisationId: Long? = null,
    val stateId: Int? = null,
    val treePlantingId: Long? = null,
    val donationId: Long? = null,
    val startDate: String? = null,
    val endDate: String? = null,
    val type: Int? = null,
    val name: String? = null,
    val challengeSources: List<TransactionType>? = null,
    val customActivityCategories: List<Long>? = null,
    val current: Boolean? = null,
    val organisation: InChallengeStatistics? = null,
    val user: InChallengeStatistics? = null,
    val leaderboards: Leaderboards? = null,
) : Identifiable {
    override fun equals(other: Any?): Boolean {
        // Two challenges with the same non-null id are equal whatever their other fields differ
        // in; with a null id, equals returns false for any argument.
        if (id == null) return false
        return if (other is Challenge) {
            id == other.id
        } else {
            super.equals(other)
        }
    }

    override fun hashCode(): Int {
        // Gives 0 when id is null.
        return id?.hashCode() ?: 0
    }

    /**
     * Both stay false when type is null or matches no code, e.g. type 1 matches CO2 only.
     */
    val isDistanceType get() = type == ChallengeType.DISTANCE.code
    val isCoinsType get() = type == ChallengeType.COINS.code

    fun hasTrackableSource() : Boolean {
        // A null challengeSources counts as an empty list, so the result is false.
        val transactionChallengeTypes = TransactionType.values().filter { it.isActivityCarOrAirplane() }
        return (challengeSources ?: listOf()).any {
            it in transactionChallengeTypes
        }
    }
}

/*
 * Carries a referral count plus two nullable lists, one of earned rewards and one of rewards still
 * to come, and compares, hashes and prints them by value. The nested Reward and NextReward classes
 * define their own value equality. The outer equals and hashCode rely on it, because list equality
 * and list hashes are built from their elements in order. Through Identifiable, every instance
 * also exposes an id.
 */
package com.zenrania.changers.domain.model.profile

import com.zenrania.changers.common.Identifiable

class UserReferral(
    val totalReferrals: Long?,
    val nextReward: List<NextReward>?,
    val rewards: List<Reward>?
) : Identifiable {

    /**
     * The id is the same constant 1 for every instance and plays no part in equals or hashCode, so
     * two referrals with different data still share an id.
     */
    override val id = 1L

    /**
     * Pairs a reward type with how many of that reward were earned. Either value may be null, and
     * null still compares and hashes consistently.
     */
    class Reward(
        val rewardTypeId: Long?,
        val totalRewards: Int?
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Reward) return false

            if (rewardTypeId != other.rewardTypeId) return false
            if (totalRewards != other.totalRewards) return false

            return true
        }

        override fun hashCode(): Int {
            var result = rewardTypeId.hashCode()
            result = 31 * result + totalRewards.hashCode()
            return result
        }

        override fun toString(): String {
            return "Reward(rewardTypeId=$rewardTypeId, totalRewards=$totalRewards)"
        }
    }

    /**
     * Pairs a reward type with how many more referrals are needed before that reward is granted.
     */
    class NextReward(
        val rewardTypeId: Long?,
        val referralsUntilNextReward: Int?
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is NextReward) return false

            if (rewardTypeId != other.rewardTypeId) return false
            if (referralsUntilNextReward != other.referralsUntilNextReward) return false

            return true
        }

        override fun hashCode(): Int {
            var result = rewardTypeId.hashCode()
            result = 31 * result + referralsUntilNextReward.hashCode()
            return result
        }

        override fun toString(): String {
            return "NextReward(rewardTypeId=$rewardTypeId, referralsUntilNextReward=$referralsUntilNextReward)"
        }
    }


    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UserReferral) return false

        if (totalReferrals != other.totalReferrals) return false
        // Lists match only if they hold the same elements in the same order, compared with
        // NextReward.equals. Two null lists count as equal.
        if (nextReward != other.nextReward) return false
        if (rewards != other.rewards) return false

        return true
    }

    override fun hashCode(): Int {
        // A null field adds 0. A list's hash is built from its elements, so equal lists give equal
        // hashes.
        var result = totalReferrals.hashCode()
        result = 31 * result + nextReward.hashCode()
        result = 31 * result + rewards.hashCode()
        return result
    }

    override fun toString(): String {
        return "UserReferral(totalReferrals=$totalReferrals, nextReward=$nextReward, rewards=$rewards)"
    }

}

/*
 * Converts a UserReferral to and from a Couchbase Lite document through the toEntity and setEntity
 * hooks of CouchbaseEntityStore, which hand off to readEntity and fillDocument. Writing stores the
 * two reward lists as arrays of dictionaries under NEXT_REWARD and REWARDS, and the referral count
 * under TOTAL_REFERRALS. Reading walks the same keys back into a UserReferral. The key strings in
 * each read helper must match those in its write helper, or values written by one side are lost on
 * the other.
 */
package com.zenrania.changers.data.couchbase.profile

import com.zenrania.changers.data.couchbase.CouchbaseEntityStore
import com.zenrania.changers.domain.model.profile.UserReferral
import com.couchbase.lite.Database
import com.couchbase.lite.Document
import com.couchbase.lite.MutableArray
import com.couchbase.lite.MutableDictionary
import com.couchbase.lite.MutableDocument

class UserReferralStore(couchbase: Database) : CouchbaseEntityStore<UserReferral>(couchbase) {
    override fun Document.toEntity(): UserReferral = readEntity(this)
    override fun MutableDocument.setEntity(entity: UserReferral): MutableDocument = fillDocument(this, entity)


    /**
     * Returned by getEntityType to name this entity kind to the base store.
     */
    private val typeName = "UserReferral"

    override fun getEntityType(): String = typeName

    private fun readNextRewards(
        document: Document,
        key: String
    ): List<UserReferral.NextReward>? {
        // A missing key gives a null list, while a stored empty array gives an empty list, so the
        // two cases stay distinct after a round trip.
        return document.getArray(key)?.run {
            mutableListOf<UserReferral.NextReward>().apply {
                for (index in 0 until count()) {
                    // Elements that are not dictionaries are skipped, so the result can be shorter
                    // than the stored array; for example, an array of three entries where one is a
                    // string yields two rewards.
                    getDictionary(index)?.let { dictionary ->
                        add(
                            UserReferral.NextReward(
                                rewardTypeId = dictionary.getOptional(
                                    "NEXT_REWARD_ID",
                                    dictionary::getLong
                                ),
                                referralsUntilNextReward = dictionary.getOptional(
                                    "NEXT_REWARD_TO_NEXT",
                                    dictionary::getInt
                                )
                            )
                        )
                    }
                }
            }
        }
    }

    private fun readRewards(
        document: Document,
        key: String
    ): List<UserReferral.Reward>? {
        return document.getArray(key)?.run {
            mutableListOf<UserReferral.Reward>().apply {
                for (index in 0 until count()) {
                    // Each dictionary yields one Reward even when it holds neither REWARDS_ID nor
                    // REWARDS_TOTAL, which matches the empty dictionaries that writeRewards
                    // produces for entries whose fields are both null.
                    getDictionary(index)?.let { dictionary ->
                        add(
                            UserReferral.Reward(
                                rewardTypeId = dictionary.getOptional(
                                    "REWARDS_ID",
                                    dictionary::getLong
                                ),
                                totalRewards = dictionary.getOptional(
                                    "REWARDS_TOTAL",
                                    dictionary::getInt
                                )
                            )
                        )
                    }
                }
            }
        }
    }

    private fun writeNextRewards(
        document: MutableDocument,
        key: String,
        value: List<UserReferral.NextReward>
    ): MutableDocument {
        return document.apply {
            // A fresh array replaces whatever was stored under the key, so the written list fully
            // overwrites earlier entries rather than merging with them.
            val array = MutableArray()
            for (nextReward in value) {
                val dictionary = MutableDictionary()
                // Null fields are left out of the dictionary instead of being stored as null, so
                // the reader sees those keys as absent.
                nextReward.rewardTypeId?.let { dictionary.setLong("NEXT_REWARD_ID", it) }
                nextReward.referralsUntilNextReward?.let {
                    dictionary.setInt(
                        "NEXT_REWARD_TO_NEXT",
                        it
                    )
                }
                array.addDictionary(dictionary)
            }
            document.setArray(key, array)
        }
    }


    private fun writeRewards(
        document: MutableDocument,
        key: String,
        value: List<UserReferral.Reward>
    ): MutableDocument {
        return document.apply {
            val array = MutableArray()
            for (reward in value) {
                val dictionary = MutableDictionary()
                reward.rewardTypeId?.let { dictionary.setLong("REWARDS_ID", it) }
                reward.totalRewards?.let { dictionary.setInt("REWARDS_TOTAL", it) }
                array.addDictionary(dictionary)
            }
            document.setArray(key, array)
        }
    }

    fun fillDocument(document: MutableDocument, entity: UserReferral): MutableDocument {
        // Null fields are skipped rather than removed, so on a document that already holds a value
        // for that key the old value survives; only non-null lists and counts overwrite.
        entity.nextReward?.let {
            writeNextRewards(document, "NEXT_REWARD", it)
        }
        entity.rewards?.let {
            writeRewards(document, "REWARDS", it)
        }
        entity.totalReferrals?.let {
            document.setLong("TOTAL_REFERRALS", it)
        }
        return document
    }

    fun readEntity(document: Document): UserReferral {
        val nextReward = readNextRewards(document, "NEXT_REWARD")
        val rewards = readRewards(document, "REWARDS")
        val totalReferrals = document.getOptional("TOTAL_REFERRALS", document::getLong)
        return UserReferral(totalReferrals, nextReward, rewards)
    }

}

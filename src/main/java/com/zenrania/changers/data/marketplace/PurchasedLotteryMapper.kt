/*
 * Maps PurchasedLottery entities to Couchbase Lite documents and back, with setEntity writing four
 * properties that toEntity reads by the same keys.
 */
package com.zenrania.changers.data.marketplace

import com.zenrania.changers.data.couchbase.CouchbaseEntityStore
import com.zenrania.changers.domain.model.marketplace.PurchasedLottery
import com.couchbase.lite.Database
import com.couchbase.lite.Document
import com.couchbase.lite.MutableDocument

class PurchasedLotteryMapper(database: Database) : CouchbaseEntityStore<PurchasedLottery>(database) {

    private val tableName = "PurchasedLottery"

    private companion object {
        private const val ARCHIVED = "ARCHIVED"

        private const val CODE = "CODE"

        private const val LOTTERY_ID = "LOTTERY_ID"

        private const val PURCHASED_AT = "PURCHASED_AT"
    }

    override fun MutableDocument.setEntity(entity: PurchasedLottery): MutableDocument {
        setBoolean(ARCHIVED, entity.archived)
        setString(CODE, entity.code)
        setLong(LOTTERY_ID, entity.lotteryId)
        setString(PURCHASED_AT, entity.purchasedAt)
        return this
    }

    override fun Document.toEntity(): PurchasedLottery {
        val id = getEntityId()
        val isArchived = getBoolean(ARCHIVED)
        // A document without CODE throws NullPointerException here instead of producing an entity.
        val code = getString(CODE)!!
        val lotteryId = getLong(LOTTERY_ID)
        // A missing purchase time becomes the literal text unknown, while a missing LOTTERY_ID
        // reads as 0 and a missing ARCHIVED reads as false.
        val purchasedAt = getString(PURCHASED_AT) ?: "unknown"
        // The constructor takes code before archived, an order that differs from setEntity's write
        // order.
        return PurchasedLottery(id, code, isArchived, purchasedAt, lotteryId)
    }

    override fun getEntityType(): String {
        return tableName
    }
}

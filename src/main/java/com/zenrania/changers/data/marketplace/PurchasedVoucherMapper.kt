/*
 * Maps PurchasedVoucher entities to Couchbase Lite documents and back. Archived, code, voucher id
 * and purchase time are always written. CO2 avoided, display format, QR code and expiry are
 * written only when non-null and are read back by key through the store's getWeight and
 * getOptional helpers.
 */
package com.zenrania.changers.data.marketplace

import com.zenrania.changers.data.couchbase.CouchbaseEntityStore
import com.zenrania.changers.domain.model.marketplace.PurchasedVoucher
import com.couchbase.lite.Database
import com.couchbase.lite.Document
import com.couchbase.lite.MutableDocument

class PurchasedVoucherMapper(database: Database) : CouchbaseEntityStore<PurchasedVoucher>(database) {

    private val tableName = "PurchasedVoucher"

    private companion object {
        private const val ARCHIVED = "ARCHIVED"

        private const val CODE = "CODE"

        private const val VOUCHER_ID = "VOUCHER_ID"

        private const val PURCHASED_AT = "PURCHASED_AT"

        private const val CO2_AVOIDED = "CO2_AVOIDED"

        private const val DISPLAY_FORMAT = "DISPLAY_FORMAT"

        private const val EXPIRES_AT = "EXPIRES_AT"

        private const val QR_CODE = "QR_CODE"
    }

    override fun MutableDocument.setEntity(entity: PurchasedVoucher): MutableDocument {
        setBoolean(ARCHIVED, entity.archived)
        setString(CODE, entity.code)
        setLong(VOUCHER_ID, entity.voucherId)
        setString(PURCHASED_AT, entity.purchasedAt)
        entity.co2Avoided?.let { setWeight(CO2_AVOIDED, it) }
        // The display format is stored after toInt() and read back with getInt, so both sides must
        // agree on that integer form.
        entity.displayFormat?.let { setInt(DISPLAY_FORMAT, it.toInt()) }
        entity.qrCode?.let { setString(QR_CODE, it) }
        entity.expiresAt?.let { setString(EXPIRES_AT, it) }
        return this
    }

    override fun Document.toEntity(): PurchasedVoucher {
        val id = getEntityId()
        val isArchived = getBoolean(ARCHIVED)
        // CODE is required, and a document without it throws NullPointerException here.
        val code = getString(CODE)!!
        val voucherId = getLong(VOUCHER_ID)
        // A missing purchase time becomes the text unknown, a missing VOUCHER_ID reads as 0, and a
        // missing ARCHIVED reads as false.
        val purchasedAt = getString(PURCHASED_AT) ?: "unknown"
        val co2Avoided = getWeight(CO2_AVOIDED)
        val displayFormat = getOptional(DISPLAY_FORMAT, this::getInt)
        val expiresAt = getOptional(EXPIRES_AT, this::getString)
        val qrCode = getOptional(QR_CODE, this::getString)
        return PurchasedVoucher(id, code, isArchived, purchasedAt, voucherId, co2Avoided, displayFormat, expiresAt, qrCode)
    }

    override fun getEntityType(): String {
        return tableName
    }
}

/*
 * Converts a marketplace Voucher to and from a Couchbase Lite document for CouchbaseEntityStore.
 * fillDocument writes each field under an upper-case key, and readEntity reads the same keys back.
 * The creation time is ISO text on the entity and UTC epoch milliseconds in the document,
 * converted with Joda-Time in each direction.
 */
package com.zenrania.changers.data.marketplace

import com.zenrania.changers.data.couchbase.CouchbaseEntityStore
import com.zenrania.changers.domain.model.marketplace.Voucher
import com.couchbase.lite.Database
import com.couchbase.lite.Document
import com.couchbase.lite.MutableDocument
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.format.ISODateTimeFormat

class VoucherStore(database: Database) : CouchbaseEntityStore<Voucher>(database) {
    override fun Document.toEntity(): Voucher = readEntity(this)
    override fun MutableDocument.setEntity(entity: Voucher): MutableDocument = fillDocument(this, entity)


    private val typeName = "Voucher"

    override fun getEntityType(): String = typeName

    fun fillDocument(document: MutableDocument, entity: Voucher): MutableDocument {
        // A null ownership flag is stored as false, so it reads back as false rather than null.
        document.setBoolean("ENABLED", entity.isOwned ?: false)
        document.setDouble("RECOINS", entity.price)
        document.setInt("TIMEFRAME", entity.timeframe)
        document.setInt("LIMIT_PER_USER", entity.limitPerUser)
        document.setString("WEBSITE_NAME", entity.websiteName)
        document.setString("WEBSITE_URL", entity.websiteUrl)
        document.setString("IMAGE", entity.image)
        document.setString("DESCRIPTION", entity.description)
        document.setString("HOW_TO", entity.howTo)
        document.setString("TERMS", entity.terms)
        document.setString("TITLE", entity.title)
        // When the order is null the key is removed, so a value left from an earlier save does not
        // reappear on read; VOUCHERS_AVAILABLE below follows the same rule.
        if (entity.order == null || document.setInt("ORDER", entity.order.toInt()) == null) {
            document.remove("ORDER")
        }
        if (entity.voucherCodesAvailable == null || document.setBoolean(
                "VOUCHERS_AVAILABLE",
                entity.voucherCodesAvailable
            ) == null
        ) {
            document.remove("VOUCHERS_AVAILABLE")
        }
        // Stored as UTC epoch milliseconds
        DateTime
            .parse(entity.createdAt)
            ?.toDateTime(DateTimeZone.UTC)
            ?.let { dateTime ->
                document.setLong("CREATED_AT", dateTime.millis)
            }
        return document
    }

    fun readEntity(document: Document): Voucher {
        val id = getEntityId(document)
        // Couchbase Lite getters return false, 0 or null for absent keys, so a document missing
        // these fields still yields a Voucher built from those defaults instead of failing.
        val isOwned = document.getBoolean("ENABLED")
        val recoins = document.getDouble("RECOINS")
        val timeFrame = document.getInt("TIMEFRAME")
        val limitPerUser = document.getInt("LIMIT_PER_USER")
        val websiteName = document.getString("WEBSITE_NAME")
        val websiteUrl = document.getString("WEBSITE_URL")
        val image = document.getString("IMAGE")
        val description = document.getString("DESCRIPTION")
        val howTo = document.getString("HOW_TO")
        val terms = document.getString("TERMS")
        // A document without a title uses its id as text instead.
        val title = document.getString("TITLE") ?: id.toString()
        // Milliseconds are printed back as UTC ISO text without milliseconds; for example, 1500
        // becomes "1970-01-01T00:00:01Z", dropping the half second, and a missing CREATED_AT reads
        // as 0, the start of the epoch.
        val createdAt = DateTime(document.getLong("CREATED_AT"), DateTimeZone.UTC)
            .toString(ISODateTimeFormat.dateTimeNoMillis())
        val voucherCodesAvailable = document.getOptional(
            "VOUCHERS_AVAILABLE",
            document::getBoolean
        )
        // ORDER and VOUCHERS_AVAILABLE are read through getOptional, matching fillDocument, which
        // removes those keys when the entity values are null.
        val order = document.getOptional("ORDER", document::getInt)
        return Voucher(
            id,
            isOwned,
            recoins,
            timeFrame,
            limitPerUser,
            websiteName,
            websiteUrl,
            image,
            description,
            howTo,
            terms,
            title,
            order,
            voucherCodesAvailable,
            createdAt
        )
    }

}

/*
 * Converts Lottery entities to Couchbase Lite documents and back. Scalars are stored as top-level
 * properties, and prizes and results are stored as arrays of dictionaries. setEntity leaves out
 * null fields, so toEntity must handle missing keys: strings read as null, while booleans and
 * numbers read as false or zero unless checked with contains. The end date is an ISO string in the
 * entity and UTC epoch milliseconds in the document.
 */
package com.zenrania.changers.data.marketplace

import com.zenrania.changers.data.couchbase.CouchbaseEntityStore
import com.zenrania.changers.domain.model.marketplace.Lottery
import com.zenrania.changers.domain.model.marketplace.Lottery.LotteryPrize
import com.zenrania.changers.domain.model.marketplace.Lottery.LotteryResult
import com.couchbase.lite.Array
import com.couchbase.lite.Database
import com.couchbase.lite.Document
import com.couchbase.lite.MutableArray
import com.couchbase.lite.MutableDictionary
import com.couchbase.lite.MutableDocument
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.format.ISODateTimeFormat

class LotteryMapper(database: Database) : CouchbaseEntityStore<Lottery>(database) {

    private val tableName = "Lottery"

    /**
     * The PRIZE_ and RESULT_ keys name fields inside each dictionary of the PRIZES and RESULT
     * arrays, not top-level properties.
     */
    companion object {
        private const val IS_GLOBAL = "IS_GLOBAL"

        private const val ENABLED = "ENABLED"

        private const val RECOINS = "RECOINS"

        private const val WEBSITE_NAME = "WEBSITE_NAME"

        private const val WEBSITE_URL = "WEBSITE_URL"

        private const val IMAGE = "IMAGE"

        private const val END_DATE = "END_DATE"

        private const val DESCRIPTION = "DESCRIPTION"

        private const val HOW_TO = "HOW_TO"

        private const val TITLE = "TITLE"

        private const val TERMS = "TERMS"

        private const val PRIZES = "PRIZES"

        private const val RESULT = "RESULT"

        private const val PRIZE_ID = "PRIZE_ID"

        private const val PRIZE_LOTTERY_ID = "PRIZE_LOTTERY_ID"

        private const val PRIZE_ORGANISATION_ID = "PRIZE_ORGANISATION_ID"

        private const val PRIZE_NAME = "PRIZE_NAME"

        private const val PRIZE_AMOUNT = "PRIZE_AMOUNT"

        private const val RESULT_LOTTERY_ID = "RESULT_LOTTERY_ID"

        private const val RESULT_USER_ID = "RESULT_USER_ID"

        private const val RESULT_LOTTERY_PRIZE_ID = "RESULT_LOTTERY_PRIZE_ID"

        private const val RESULT_FIRSTNAME = "RESULT_FIRSTNAME"
    }

    /* Save Methods */
    private fun List<LotteryPrize>.toPrizeArray(): Array {
        // Each prize becomes one dictionary in list order, which is the same order that toEntity's
        // index loop reads them back in; an empty list gives an empty array.
        val array = MutableArray()
        this.forEach { lotteryPrize ->
            val config = MutableDictionary().apply {
                this.setLong(PRIZE_ID, lotteryPrize.id)
                this.setLong(PRIZE_LOTTERY_ID, lotteryPrize.lotteryId)
                this.setLong(PRIZE_ORGANISATION_ID, lotteryPrize.organisationId)
                this.setString(PRIZE_NAME, lotteryPrize.prizeName)
                this.setInt(PRIZE_AMOUNT, lotteryPrize.amount)
            }
            array.addDictionary(config)
        }
        return array
    }

    /**
     * Uses the same layout as toPrizeArray: one dictionary per result, holding its three ids and
     * the first name.
     */
    private fun List<LotteryResult>.toResultArray(): Array {
        val array = MutableArray()
        this.forEach { lotteryResult ->
            val config = MutableDictionary().apply {
                this.setLong(RESULT_LOTTERY_ID, lotteryResult.lotteryId)
                this.setLong(RESULT_USER_ID, lotteryResult.userId)
                this.setLong(RESULT_LOTTERY_PRIZE_ID, lotteryResult.lotteryPrizeId)
                this.setString(RESULT_FIRSTNAME, lotteryResult.firstname)
            }
            array.addDictionary(config)
        }
        return array
    }

    /**
     * A null prizes or result list leaves its key out, while an empty list stores an empty array;
     * toEntity turns both cases into an empty list.
     */
    override fun MutableDocument.setEntity(entity: Lottery): MutableDocument {
        setBoolean(IS_GLOBAL, entity.isGlobal)
        // Ownership is stored only when known, and a missing ENABLED reads back as false, not
        // null.
        entity.isOwned?.let { setBoolean(ENABLED, it) }
        setDouble(RECOINS, entity.price)
        setString(WEBSITE_NAME, entity.websiteName)
        setString(WEBSITE_URL, entity.websiteUrl)
        setString(IMAGE, entity.image)
        // Joda parses the ISO string and the instant is stored as UTC milliseconds, so two strings
        // naming the same instant with different offsets store the same value.
        entity.endDate?.let { date ->
            DateTime(date).toDateTime(DateTimeZone.UTC).millis.also { setLong(END_DATE, it) }
        }
        entity.description?.let { setString(DESCRIPTION, it) }
        setString(TITLE, entity.title)
        entity.howTo?.let { setString(HOW_TO, it) }
        entity.terms?.let { setString(TERMS, it) }
        entity.prizes?.let { setArray(PRIZES, it.toPrizeArray()) }
        entity.lottery_result?.let { setArray(RESULT, it.toResultArray()) }
        return this
    }

    /* Read Methods */
    override fun Document.toEntity(): Lottery {
        // getArray returns null for a missing key, and the loops below count that as zero
        // elements.
        val prizeArray = getArray(PRIZES)
        val resultArray = getArray(RESULT)

        val prizes = mutableListOf<LotteryPrize>()
        val results = mutableListOf<LotteryResult>()

        for (i in 0 until (prizeArray?.count() ?: 0)) {
            // Entries that are not dictionaries are skipped, and a prize without PRIZE_NAME throws
            // NullPointerException at the !! assertion.
            prizeArray?.getDictionary(i)?.let { data ->
                prizes.add(
                    LotteryPrize(
                        data.getLong(PRIZE_ID),
                        data.getLong(PRIZE_LOTTERY_ID),
                        data.getLong(PRIZE_ORGANISATION_ID),
                        data.getString(PRIZE_NAME)!!,
                        data.getInt(PRIZE_AMOUNT))
                )
            }
        }

        for (i in 0 until (resultArray?.count() ?: 0)) {
            // A result without RESULT_FIRSTNAME uses the user id as text, so user id 42 gets the
            // name "42".
            resultArray?.getDictionary(i)?.let { data ->
                results.add(
                    LotteryResult(
                        data.getLong(RESULT_LOTTERY_ID),
                        data.getLong(RESULT_USER_ID),
                        data.getLong(RESULT_LOTTERY_PRIZE_ID),
                        data.getString(RESULT_FIRSTNAME) ?: data.getLong(RESULT_USER_ID).toString()
                    )
                )
            }
        }

        // The id comes from the entity_id property, which setEntity here never writes.
        val id = getLong("entity_id")
        val isGlobal = getBoolean(IS_GLOBAL)
        val isOwned = getBoolean(ENABLED)
        val price = getDouble(RECOINS)
        val websiteName = getString(WEBSITE_NAME)
        val websiteUrl = getString(WEBSITE_URL)
        val imageUrl = getString(IMAGE)
        // setEntity writes no END_DATE for a lottery without one, and getLong would read 0 (the
        // epoch), so a missing key gives null.
        val endDate = getLong(END_DATE).takeIf { contains(END_DATE) }?.let {
            // The output has no milliseconds, so a stored value of 1500 ms prints as whole second
            // 1 and the 500 ms are dropped.
            DateTime(it, DateTimeZone.UTC).toString(ISODateTimeFormat.dateTimeNoMillis())
        }
        val description = getString(DESCRIPTION)
        // A missing title falls back to the id as text, so entity 7 with no TITLE gets the title
        // "7".
        val title = getString(TITLE) ?: id.toString()
        val howTo = getString(HOW_TO)
        val terms = getString(TERMS)

        return Lottery(
            id,
            isGlobal,
            isOwned,
            price,
            websiteName,
            websiteUrl,
            imageUrl,
            endDate,
            description,
            title,
            prizes,
            results,
            howTo,
            terms
        )
    }

    override fun getEntityType(): String {
        return tableName
    }
}

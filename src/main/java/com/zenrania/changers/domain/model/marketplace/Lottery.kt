/*
 * Describes a lottery offered in the marketplace, with nested prize and winner records that are
 * Serializable. Identity rests on id alone, and the no-argument copy gives a disabled duplicate.
 */
package com.zenrania.changers.domain.model.marketplace

import java.io.Serializable

data class Lottery(
    override val id: Long,
    val isGlobal: Boolean,
    override val enabled: Boolean?,
    override val recoins: Double,
    val websiteName: String?,
    val websiteUrl: String?,
    override val image: String?,
    val endDate: String?,
    override val description: String?,
    override val title: String,
    val prizes: List<LotteryPrize>?,
    val lottery_result: List<LotteryResult>?,
    val howTo: String?,
    val terms: String?
) : MarketplaceItem {

    /**
     * A lottery always reports itself unavailable yet free, the reverse of Voucher.
     */
    override val isAvailable: Boolean
        get() = false

    override val isFree: Boolean
        get() = true

    data class LotteryPrize(
        val id: Long,
        val lotteryId: Long,
        val organisationId: Long,
        val prizeName: String,
        val amount: Int,
    ) : Serializable

    data class LotteryResult(
        val lotteryId: Long,
        val userId: Long,
        val lotteryPrizeId: Long,
        val firstname: String,
    ) : Serializable

    /**
     * Always sets enabled to false. The prizes and results lists are passed by reference, so both
     * objects share them.
     */
    fun copy(): Lottery = Lottery(
        id = id,
        isGlobal = isGlobal,
        enabled = false,
        recoins = recoins,
        websiteName = websiteName,
        websiteUrl = websiteUrl,
        image = image,
        endDate = endDate,
        description = description,
        title = title,
        prizes = prizes,
        lottery_result = lottery_result,
        howTo = howTo,
        terms = terms
    )

    /**
     * Only id is compared, so two lotteries with id 5 but different titles are equal and hash
     * alike.
     */
    override fun equals(other: Any?): Boolean {
        return other is Lottery && other.id == this.id
    }

    override fun hashCode(): Int = id.hashCode()
}

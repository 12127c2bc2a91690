/*
 * Describes a marketplace voucher with purchase limits and optional website and text details;
 * unlike Lottery, it is always available and never free.
 */
package com.zenrania.changers.domain.model.marketplace

data class Voucher(
    override val id: Long,
    override val enabled: Boolean?,
    override val recoins: Double,
    val timeframe: Int,
    val limitPerUser: Int,
    val websiteName: String?,
    val websiteUrl: String?,
    override val image: String?,
    override val description: String?,
    val howTo: String?,
    val terms: String?,
    override val title: String,
    val order: Int?,
    val voucherCodesAvailable: Boolean?,
    val createdAt: String?,
) : MarketplaceItem {
    override val isAvailable: Boolean
        get() = true

    override val isFree: Boolean
        get() = false

    /**
     * Returns a duplicate with enabled forced to false and every other field kept, which the
     * generated data-class copy does not do by default.
     */
    fun copy(): Voucher =
        Voucher(
            id = id,
            enabled = false,
            recoins = recoins,
            timeframe = timeframe,
            limitPerUser = limitPerUser,
            websiteName = websiteName,
            websiteUrl = websiteUrl,
            image = image,
            description = description,
            howTo = howTo,
            terms = terms,
            title = title,
            order = order,
            voucherCodesAvailable = voucherCodesAvailable,
            createdAt = createdAt,
        )

    /**
     * Equality and hashing use id alone, so an updated voucher with the same id still matches its
     * earlier copy in sets and maps.
     */
    override fun equals(other: Any?): Boolean = other is Voucher && other.id == this.id

    override fun hashCode(): Int = id.hashCode()
}

package com.zenrania.changers.domain.model.activity

import com.zenrania.changers.domain.model.shared.Weight

/**
 * The voucher an activity entry refers to (a purchase in the transaction list). Every field is
 * optional, as the transaction store reads back only the keys it finds.
 */
data class Voucher(
    val id: Long? = null,
    val title: String? = null,
    val recoins: Double? = null,
    val timeframe: Long? = null,
    val limitPerUser: Int? = null,
    val default: Int? = null,
    val description: String? = null,
    val howto: String? = null,
    val terms: String? = null,
    val websiteName: String? = null,
    val websiteUrl: String? = null,
    val image: String? = null,
    val deletedAt: String? = null,
    val createdAt: String? = null,
    val updatedAt: String? = null,
    val co2Avoided: Weight? = null,
    val co2Emissions: Weight? = null,
    val displayFormat: Int? = null,
    val expiresAt: String? = null,
)

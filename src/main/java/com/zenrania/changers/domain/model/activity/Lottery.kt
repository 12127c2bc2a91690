package com.zenrania.changers.domain.model.activity

/**
 * The lottery an activity entry refers to (a ticket purchase in the transaction list). Every field
 * is optional, as the transaction store reads back only the keys it finds.
 */
data class Lottery(
    val id: Long? = null,
    val title: String? = null,
    val recoins: Double? = null,
    val image: String? = null,
    val description: String? = null,
    val howto: String? = null,
    val terms: String? = null,
    val websiteName: String? = null,
    val websiteUrl: String? = null,
    val endDate: String? = null,
    val activatedAt: String? = null,
    val createdAt: String? = null,
    val updatedAt: String? = null,
)

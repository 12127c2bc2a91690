/*
 * Holds a donation total with an optional per-year breakdown as DonationYear entries.
 */
package com.zenrania.changers.domain.model.statistics

data class DonationStats(
    val amount: Double? = null,
    val years: List<DonationYear>? = null
)

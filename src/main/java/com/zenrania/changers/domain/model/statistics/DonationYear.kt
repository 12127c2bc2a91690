/*
 * Holds one year's donation amount, with the year kept as a String rather than a number.
 */
package com.zenrania.changers.domain.model.statistics

data class DonationYear(
    val amount: Double? = null,
    val year: String? = null
)

/*
 * Groups organisation and user donation totals with their project, and any part may be null.
 */
package com.zenrania.changers.domain.model.statistics

data class Donation(
    val organisation: DonationStats? = null,
    val user: DonationStats? = null,
    val project: DonationProject? = null
)

/*
 * Holds one party's amount, units and unitsLeft on a project, and each may be null.
 */
package com.zenrania.changers.domain.model.statistics

data class DonationProjectStats(
    val amount: Double? = null,
    val units: Double? = null,
    val unitsLeft: Double? = null
)

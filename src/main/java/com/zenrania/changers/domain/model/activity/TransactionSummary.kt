/*
 * Carries aggregated CO2, recoin, meter and total figures over a time span or month; every field
 * is nullable and defaults to null.
 */
package com.zenrania.changers.domain.model.activity

data class TransactionSummary(
    val co2Avoided: Double? = null,
    val co2Emissions: Double? = null,
    val recoinsEarned: Double? = null,
    val recoinsSpent: Long? = null,
    val meters: Long? = null,
    val total: Long? = null,

    val startTime: String? = null,
    val endTime: String? = null,
    val month: String? = null,
)

/*
 * Describes a donation project's cost, goal and currency, and carries separate progress figures
 * for the organisation and the user.
 */
package com.zenrania.changers.domain.model.statistics

/**
 * Every field defaults to null, so either stats block may be absent.
 */
data class DonationProject(
    val id: Long? = null,
    val type: String? = null,
    val name: String? = null,
    val website: String? = null,
    val description: String? = null,
    val donationProjectId: Long? = null,
    val costType: Int? = null,
    val costPerUnit: Double? = null,
    val goal: Double? = null,
    val currencyId: Long? = null,
    val currency: Currency? = null,
    val organisation: DonationProjectStats? = null,
    val user: DonationProjectStats? = null
)

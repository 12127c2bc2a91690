/*
 * Carries a user's profile, privacy settings and statistics summaries. Every field is nullable and
 * defaults to null, so an instance can be built from partial data.
 */
package com.zenrania.changers.domain.model.statistics

import com.zenrania.changers.common.Identifiable

/**
 * The id property is the override Identifiable requires. No other field has derived logic.
 */
data class UserStatistics(
    override val id: Long? = null,
    val organisationId: Long? = null,
    val firstname: String? = null,
    val lastname: String? = null,
    val email: String? = null,
    val verified: Boolean? = null,
    val enabled: Boolean? = null,
    val isAdmin: Boolean? = null,
    val visible: Boolean? = null,
    val image: String? = null,
    val backgroundImage: String? = null,
    val createdAt: String? = null,
    val about: String? = null,
    val settings: PrivacySettings? = null,
    val summary: List<Summary>? = null,
    val years: List<YearStatistics>? = null
) : Identifiable

/*
 * Describes an organisation through nullable profile fields, with its statistics split into
 * per-type summaries and per-year entries.
 */
package com.zenrania.changers.domain.model.statistics

import com.zenrania.changers.common.Identifiable

/**
 * Meets Identifiable through the nullable id, so an instance can exist with no id set.
 */
data class OrganisationStatistics(
    override val id: Long? = null,
    val name: String? = null,
    val displayName: String? = null,
    val publicURL: String? = null,
    val logo: String? = null,
    val isGlobal: Boolean? = null,
    val enabled: Boolean? = null,
    val country: String? = null,
    val whiteLabel: Boolean? = null,
    val challengeType: Int? = null,
    val users: Int? = null,

    val summary: List<Summary>? = null,
    val years: List<YearStatistics>? = null
) : Identifiable

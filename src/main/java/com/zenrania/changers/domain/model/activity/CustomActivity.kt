/*
 * Holds one custom activity record as plain optional values with no checks or derived fields. Ids,
 * timestamps and CO2 figures stay raw numbers and strings, and the nested category can be carried
 * along with it.
 */
package com.zenrania.changers.domain.model.activity

import com.zenrania.changers.common.Identifiable
import com.zenrania.changers.domain.model.statistics.CustomCategory

/**
 * Every property defaults to null, so an instance can be built from any subset of values.
 */
data class CustomActivity(
    override val id: Long? = null,
    val name: String? = null,
    val categoryId: Long? = null,
    val default: Boolean? = null,
    val archived: Int? = null,
    val restricted: Boolean? = null,
    val featured: Boolean? = null,
    val duration: Long? = null,
    val maxQuantity: Long? = null,
    val timeframe: Long? = null,
    val recoins: Long? = null,
    val editorialId: Long? = null,
    val createdAt: String? = null,
    val updatedAt: String? = null,
    val order: Int? = null,
    val co2Avoided: Long? = null,
    val co2Emissions: Long? = null,
    val usesQrCode: Long? = null,
    val category: CustomCategory? = null
) : Identifiable

/*
 * Carries a currency's id, names, symbol and timestamps as nullable fields with no behaviour.
 */
package com.zenrania.changers.domain.model.statistics

data class Currency(
    val id: Long? = null,
    val name: String? = null,
    val title: String? = null,
    val symbol: String? = null,
    val createdAt: String? = null,
    val updatedAt: String? = null,
)

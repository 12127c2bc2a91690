/*
 * Holds a nullable top list of competitors plus a separate me entry.
 */
package com.zenrania.changers.domain.model.statistics

data class Ranking (
    val top: List<Competitor>? = null,
    val me: Competitor? = null
)

/*
 * Holds tree-planting totals (tree count and CO2 saved) with an optional per-year breakdown.
 */
package com.zenrania.changers.domain.model.statistics

import com.zenrania.changers.domain.model.shared.Weight

data class TreePlantingStats(
    val trees: Double? = null,
    val co2Saved: Weight? = null,
    val years: List<TreePlantingYear>? = null
)

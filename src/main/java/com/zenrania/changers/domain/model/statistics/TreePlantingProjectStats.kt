/*
 * Progress on a project: trees, CO2 saved, and units used and still left, all nullable.
 */
package com.zenrania.changers.domain.model.statistics

import com.zenrania.changers.domain.model.shared.Weight

data class TreePlantingProjectStats(
    val trees: Double? = null,
    val co2Saved: Weight? = null,
    val units: Double? = null,
    val unitsLeft: Double? = null,
)

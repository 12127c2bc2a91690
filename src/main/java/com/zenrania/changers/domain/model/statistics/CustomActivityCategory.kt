/*
 * Holds per-category CO2, quantity and coin figures and derives net CO2 from them.
 */
package com.zenrania.changers.domain.model.statistics

import com.zenrania.changers.domain.model.shared.Weight

data class CustomActivityCategory(
    val categoryId: Long? = null,
    val co2Avoided: Weight? = null,
    val co2Emissions: Weight? = null,
    val quantity: Int? = null,
    val recoins: Double? = null,
    val category: CustomCategory? = null
) {
    /**
     * Missing weights count as 0 kg: avoided 2.0 with emissions 3.5 gives -1.5.
     */
    fun getNetCo2() = Weight((co2Avoided?.kg ?: 0.0) - (co2Emissions?.kg ?: 0.0))
}

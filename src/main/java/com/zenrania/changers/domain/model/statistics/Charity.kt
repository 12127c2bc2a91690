/*
 * Pairs an optional donation with an optional tree planting and tells whether each has a project
 * id.
 */
package com.zenrania.changers.domain.model.statistics

import com.zenrania.changers.common.Identifiable

data class Charity(
    val donation: Donation? = null,
    val treePlanting: TreePlanting? = null,
) : Identifiable {
    /**
     * Fixed at 1 for every instance.
     */
    override val id = 1L

    fun hasDonationProjectId() = donation?.project?.id != null

    fun hasTreePlantingProjectId() = treePlanting?.project?.id != null
}

/*
 * Pairs organisation and user tree-planting stats with the project they belong to.
 */
package com.zenrania.changers.domain.model.statistics

data class TreePlanting(
    val organisation: TreePlantingStats? = null,
    val user: TreePlantingStats? = null,
    val project: TreePlantingProject? = null
)

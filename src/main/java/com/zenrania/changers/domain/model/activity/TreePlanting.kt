/*
 * Describes a tree-planting setup for an organisation: tree type, partner id, cost type and
 * per-unit cost, a maximum amount and goal time, with the partner optionally embedded.
 */
package com.zenrania.changers.domain.model.activity

data class TreePlanting(
    val id: Long? = null,
    val organisationId: Long? = null,
    val treeTypeId: Long? = null,
    val treePlantingPartnerId: Long? = null,
    val costType: Int? = null,
    val costPerUnit: Int? = null,
    val maxAmount: Int? = null,
    val goalReachedAt: String? = null,
    val createdAt: String? = null,
    val updatedAt: String? = null,
    val treePlantingPartner: TreePlantingPartner? = null,
)

/*
 * Describes a tree-planting partner with name, description, website and organisation id; isDefault
 * is held as an Int, not a Boolean.
 */
package com.zenrania.changers.domain.model.activity

data class TreePlantingPartner(
    val id: Long? = null,
    val name: String? = null,
    val description: String? = null,
    val website: String? = null,
    val isDefault: Int? = null,
    val organisationId: Long? = null,
    val createdAt: String? = null,
    val updatedAt: String? = null,
)

/*
 * Describes a custom activity category as a plain data holder. Its only required values are id and
 * slug; every other property is optional and defaults to null.
 */
package com.zenrania.changers.domain.model.activity

import com.zenrania.changers.common.Identifiable

/**
 * Data-class equality compares every property, not just id.
 */
data class CustomActivityCategory(
    override val id: Long,
    val name: String? = null,
    val maxDailyQuantity: Int? = null,
    val duration: Long? = null,
    val maxQuantity: Int? = null,
    val createdAt: String? = null,
    val updatedAt: String? = null,
    val default: Boolean? = null,
    val slug: String,
    val iconWeb: String? = null,
    val image: String? = null,
    val description: String? = null,
    val featuredGroupName: String? = null,
    val plainGroupName: String? = null,
    val featuredGroupDescription: String? = null,
    val plainGroupDescription: String? = null,
    val enabled: Boolean? = null
) : Identifiable

/*
 * Holds one custom activity as the category endpoint returns it, with read-only properties that
 * start at defaults.
 */
package com.zenrania.changers.data.web.activity

import com.zenrania.changers.domain.model.activity.CustomActivityCategory
import com.zenrania.changers.domain.model.activity.CustomActivityTimeframe
import com.zenrania.changers.domain.model.activity.HabitBuilder
import com.zenrania.changers.domain.model.shared.Weight

/**
 * No constructor parameter sets any property, so an instance made by the plain constructor keeps
 * these defaults: zero ids and counts, false flags and null for every nullable field.
 */
class CustomActivitySpecResponse {

    val id: Long = 0
    val name: String? = null
    val default: Boolean = false
    val co2Emissions: Weight? = null
    val co2Avoided: Weight? = null
    val recoins: Double = 0.0
    val timeframe: CustomActivityTimeframe? = null
    private val categoryId: Long? = null
    val categoryData: CustomActivityCategory? = null
    val enabled: Boolean = false
    val completed: Boolean = false
    val maxQuantity: Int = 0
    val qrCode: String? = null
    val order: Int? = null
    val usesQrCode: Boolean? = null
    val habitBuilder: HabitBuilder? = null
    val duration: Int = 0
    val allowDuration: Boolean? = null
    val tags: List<String>? = null
    val featured: Boolean = false
    val restricted: Boolean? = null
    val editable: Boolean? = null
    val editorial: String? = null

}

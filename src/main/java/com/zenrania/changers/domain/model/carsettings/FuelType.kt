package com.zenrania.changers.domain.model.carsettings

/**
 * A car's fuel as the server lists it: consumption bounds and step for the picker, in `unit`, and
 * the CO2 emitted per unit consumed.
 */
data class FuelType(
    val id: Long? = null,
    val slug: String? = null,
    val displayName: String? = null,
    val unit: String? = null,
    val minConsumption: Float? = null,
    val maxConsumption: Float? = null,
    val consumptionStep: Float? = null,
    val defaultConsumption: Float? = null,
    val co2Emissions: Float? = null
)

/*
 * Describes one user's mobility settings as a data class whose read-only properties all default to
 * null, so any subset can be given; equality, hash and copy cover every field.
 */
package com.zenrania.changers.domain.model.carsettings

data class MobilitySettings(
    val id: Long? = null,
    val userId: Long? = null,
    val activityTypeId: Int? = null,
    val fuelTypeId: Long? = null,
    val fuelConsumption: Float? = null,
    val poolingEnabled: Boolean? = null,
    val poolingQuantity: Int? = null,
    val poolingPercentage: Int? = null,
    val createdAt: String? = null,
    val updatedAt: String? = null,
    val co2Emissions: Float? = null,
    val co2Avoided: Long? = null,
    val fuelType: FuelType? = null
)

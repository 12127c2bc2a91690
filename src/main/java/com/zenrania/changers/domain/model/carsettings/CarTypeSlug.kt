package com.zenrania.changers.domain.model.carsettings

/** The slugs of the fuel types the car settings treat specially. */
enum class CarTypeSlug(val code: String) {
    PETROL("petrol"),
    ELECTRICITY_MIX("electricity_mix"),
    ELECTRICITY_RENEWABLE("electricity_renewable")
}

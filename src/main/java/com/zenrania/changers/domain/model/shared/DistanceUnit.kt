/*
 * Two distance units, each tagged with a private integer code.
 */
package com.zenrania.changers.domain.model.shared

enum class DistanceUnit(private val code: Int) {

    KM(0),
    MI(1);

    companion object
}

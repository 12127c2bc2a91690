/*
 * Two weight units, each tagged with a private integer code.
 */
package com.zenrania.changers.domain.model.shared

enum class WeightUnit(private val code: Int) {

    KG(0),
    LB(1);

    companion object
}

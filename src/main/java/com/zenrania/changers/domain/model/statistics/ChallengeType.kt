/*
 * Maps type codes to types; findByCode gives null for null or unknown codes.
 */
package com.zenrania.changers.domain.model.statistics

enum class ChallengeType(val code: Int) {
    CO2(1), DISTANCE(2), COINS(3);
    companion object {
        fun findByCode(code: Int?) = values().firstOrNull { it.code == code }
    }
}

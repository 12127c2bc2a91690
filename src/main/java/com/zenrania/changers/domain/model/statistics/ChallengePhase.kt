/*
 * Maps integer phase codes to phases; findByCode throws NoSuchElementException for an unknown
 * code.
 */
package com.zenrania.changers.domain.model.statistics

enum class ChallengePhase(val code: Int) {
    WARMUP(1), PAUSE(2), NORMAL(3), CONTRACT_ENDED(4);

    companion object {
        fun findByCode(code: Int) = values().first { it.code == code }
    }
}

/*
 * Maps each timeframe to a fixed integer code from 1 to 4, and back.
 */
package com.zenrania.changers.domain.model.activity

enum class CustomActivityTimeframe(val code: Int) {
    DAILY(code = 1),
    WEEKLY(code = 2),
    MONTHLY(code = 3),
    YEARLY(code = 4);

    companion object {
        /**
         * Scans all values in declaration order; an unmatched code such as 0 or 5 yields null.
         */
        fun fromCode(code: Int): CustomActivityTimeframe? {
            for (customActivityTimeframe in values()) {
                if (customActivityTimeframe.code == code) return customActivityTimeframe
            }
            return null
        }
    }
}

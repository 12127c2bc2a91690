/*
 * Exception that records which period (day, week, month or year) it concerns.
 */
package com.zenrania.changers.data.web.errorhandling

class EntryTimeframeException(val timeframe: Timeframe) : CustomActivityException() {
    enum class Timeframe {
        DAY, WEEK, MONTH, YEAR;
    }
}

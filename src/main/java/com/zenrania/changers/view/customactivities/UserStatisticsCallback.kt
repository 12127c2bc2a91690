/*
 * Receives user statistics as an untyped value, casts it and ignores it; a null or other type
 * fails the cast.
 */
package com.zenrania.changers.view.customactivities

import com.zenrania.changers.domain.model.statistics.UserStatistics

internal object UserStatisticsCallback : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        val it = p1 as UserStatistics
        onUserStatistics(it)
    }

    fun onUserStatistics(it: UserStatistics) {
        // nothing to do
    }
}

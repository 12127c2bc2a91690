/*
 * Receives organisation statistics as an untyped value, casts it and discards it; a null or other
 * type makes the cast throw.
 */
package com.zenrania.changers.view.customactivities

import com.zenrania.changers.domain.model.statistics.OrganisationStatistics

internal object OrganisationStatisticsCallback : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        val it = p1 as OrganisationStatistics
        onOrganisationStatistics(it)
    }

    fun onOrganisationStatistics(it: OrganisationStatistics) {
        // nothing to do
    }
}

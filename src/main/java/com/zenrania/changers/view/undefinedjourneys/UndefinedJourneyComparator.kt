/*
 * Orders undefined journeys in ascending order of their start time, earliest first.
 */
package com.zenrania.changers.view.undefinedjourneys

import com.zenrania.changers.domain.model.tracking.UndefinedJourney
import java.util.Comparator
import kotlin.comparisons.compareValues

class UndefinedJourneyComparator : Comparator<UndefinedJourney> {
    override fun compare(o1: UndefinedJourney, o2: UndefinedJourney): Int {
        // compareValues sorts a null start time before any non-null one, and equal times compare
        // as zero.
        return compareValues(o1.startTime, o2.startTime)
    }
}

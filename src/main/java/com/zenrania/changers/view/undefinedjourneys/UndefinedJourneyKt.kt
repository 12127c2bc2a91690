/*
 * Extension helpers that turn a journey's nullable start and end times into Joda `DateTime`
 * values. `period()` returns null unless both times are present.
 */
package com.zenrania.changers.view.undefinedjourneys

import com.zenrania.changers.domain.model.tracking.UndefinedJourney
import org.joda.time.DateTime
import org.joda.time.Period

internal fun UndefinedJourney.startTime(): DateTime? {
    return this.startTime?.let { DateTime(it) }
}

internal fun UndefinedJourney.endTime(): DateTime? {
    return this.endTime?.let { DateTime(it) }
}

internal fun UndefinedJourney.period(): Period? {
    return if (null != this.startTime && null != this.endTime) {
        Period(startTime(), endTime())
    } else null
}

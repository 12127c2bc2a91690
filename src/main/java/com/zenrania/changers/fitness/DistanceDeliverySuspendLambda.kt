/*
 * Stores a callback with a map from dates to Distance-and-Long pairs, and hands the map over when
 * invokeSuspend runs.
 */
package com.zenrania.changers.fitness

import com.zenrania.changers.domain.model.shared.Distance
import org.joda.time.LocalDate

class DistanceDeliverySuspendLambda(
    private val function: (Map<LocalDate, Pair<Distance, Long>>) -> Unit,
    private val map: Map<LocalDate, Pair<Distance, Long>>
) {

    fun invokeSuspend() {
        // This is an ordinary function, not a suspend one, so each call runs the callback at once
        // with the same stored map.
        function(map)
    }
}

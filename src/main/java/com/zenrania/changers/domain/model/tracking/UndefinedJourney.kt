/*
 * Serializable, fully mutable journey record: an id, an optional user, a best-guess
 * TransactionType beside candidate types, start and end strings, and a distance.
 */
package com.zenrania.changers.domain.model.tracking

import com.zenrania.changers.domain.model.shared.Distance
import java.io.Serializable

data class UndefinedJourney(
    var id: Long,
    var userId: Long?,
    var bestGuess: TransactionType?,
    var activities: List<@JvmSuppressWildcards TransactionType>?,
    var startTime: String?,
    var endTime: String?,
    var distance: Distance?
) : Serializable

/*
 * Exception that privately records the TrackingSource already in use.
 */
package com.zenrania.changers.data.web.errorhandling

import com.zenrania.changers.domain.model.tracking.TrackingSource

class ThirdPartAlreadyInUseException(private val source: TrackingSource) : Exception()

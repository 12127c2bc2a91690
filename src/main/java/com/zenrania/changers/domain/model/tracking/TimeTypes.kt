package com.zenrania.changers.domain.model.tracking

/** Epoch time in milliseconds. */
typealias TimestampMillis = Long

/** A duration in seconds. */
typealias DurationSeconds = Long

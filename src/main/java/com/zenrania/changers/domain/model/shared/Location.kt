package com.zenrania.changers.domain.model.shared

/** A position fix, as the platform reports it. */
typealias Location = android.location.Location

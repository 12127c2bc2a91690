package de.solvaren.tracker.core.events

import android.location.Location

/** Posted on the bus for each valid location the tracker receives. */
data class LocationEvent(val location: Location)

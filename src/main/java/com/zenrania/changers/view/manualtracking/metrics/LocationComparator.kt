package com.zenrania.changers.view.manualtracking.metrics

import android.location.Location

/** Orders location fixes by their time, oldest first. */
class LocationComparator : Comparator<Location> {
    override fun compare(o1: Location, o2: Location): Int = o1.time.compareTo(o2.time)
}

/*
 * Pairs a stored row id with an Android Location; withId returns a copy that holds the same
 * Location instance.
 */
package com.zenrania.changers.tracking.location

import android.location.Location
import com.zenrania.changers.common.Identifiable

class LocationEntity(override val id: Long? = null, val location: Location) : Identifiable {
    fun withId(entityId: Long?): LocationEntity {
        return LocationEntity(entityId, location)
    }
}

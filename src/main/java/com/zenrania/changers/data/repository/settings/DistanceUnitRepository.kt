/*
 * Persists the distance unit as a boolean in user preferences. setDistanceUnit passes true to
 * setDarkNavigation for MI. load returns MI when isPremium is true and KM otherwise.
 */
package com.zenrania.changers.data.repository.settings

import com.zenrania.changers.data.local.prefs.UserPreferences
import com.zenrania.changers.domain.model.shared.DistanceUnit
import com.zenrania.changers.domain.usecase.settings.DistanceUnitStore

class DistanceUnitRepository(
    private val prefs: UserPreferences
) : DistanceUnitStore {

    override fun setDistanceUnit(newUnit: DistanceUnit) {
        prefs.setDarkNavigation(newUnit == DistanceUnit.MI)
    }

    override fun load(): DistanceUnit {
        return if (prefs.isPremium) DistanceUnit.MI else DistanceUnit.KM
    }

}

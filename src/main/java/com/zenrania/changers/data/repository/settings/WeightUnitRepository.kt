/*
 * Stores the chosen weight unit as one Boolean preference, with LB mapped to true and KG read back
 * from false.
 */
package com.zenrania.changers.data.repository.settings

import com.zenrania.changers.data.local.prefs.UserPreferences
import com.zenrania.changers.domain.model.shared.WeightUnit
import com.zenrania.changers.domain.usecase.settings.WeightUnitStore

class WeightUnitRepository(private val prefs: UserPreferences) : WeightUnitStore {

    override fun setWeightUnit(newUnit: WeightUnit) {
        // Every unit other than LB, KG included, stores false.
        val isLbs = newUnit == WeightUnit.LB
        prefs.isMuted = isLbs
    }

    override fun load(): WeightUnit =
        if (prefs.isAdsAllowed) WeightUnit.LB else WeightUnit.KG
}

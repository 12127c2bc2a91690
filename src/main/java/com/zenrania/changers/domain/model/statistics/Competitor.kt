package com.zenrania.changers.domain.model.statistics

import com.zenrania.changers.domain.model.shared.Distance
import com.zenrania.changers.domain.model.shared.Weight
import java.io.Serializable

/**
 * Position and total default to 0 when not supplied.
 */
data class Competitor(
    val id: Long,
    val firstname: String? = null,
    val lastname: String? = null,
    val image: String? = null,
    val visible: Boolean? = null,
    val settings: PrivacySettings? = null,
    val enabled: Boolean? = null,
    val co2Avoided: Weight? = null,
    val co2Emissions: Weight? = null,
    val co2Balance: Weight? = null,
    val meters: Distance? = null,
    val recoinsEarned: Double? = null,
    val recoinsSpent: Double? = null,
    val position: Int = 0,
    val total: Int = 0,
) : Serializable {

    /**
     * Null settings leave the name shown; only about == true hides it.
     */
    val isNameHidden get() = settings?.about == true

    /**
     * Hiding the image depends on the results setting, not on about.
     */
    val isImageHidden get() = settings?.results == true

}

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
     * The settings hold what the user made visible: only about == true shows the name; null
     * settings count as not shown.
     */
    val isNameShown get() = settings?.about == true

    /**
     * Showing the image depends on the results setting, not on about.
     */
    val isImageShown get() = settings?.results == true

}

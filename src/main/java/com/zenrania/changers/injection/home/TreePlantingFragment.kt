/*
 * Supplies the tree-planting icon and texts to ProfileFragmentInjectBase by overriding its hooks.
 * Unlike the cash variant, the amount still needed for the next tree is not computed here. It is
 * read directly from the user's unitsLeft and then shown as coins or as a distance.
 */
package com.zenrania.changers.injection.home

import android.text.Spanned
import com.zenrania.changers.allianz.R
import com.zenrania.changers.app.App
import com.zenrania.changers.domain.model.shared.Distance
import com.zenrania.changers.domain.model.statistics.Charity
import com.zenrania.commonclient.format.NumberFormatter
import com.zenrania.commonclient.format.ValueFormatter

class TreePlantingFragment : ProfileFragmentInjectBase() {
    companion object {
        @JvmStatic
        fun create(): TreePlantingFragment = TreePlantingFragment()
    }

    override fun getIconRes(): Int =
            R.drawable.tree_widget_tree

    /**
     * donationCurrency is ignored here, and both counts are formatted as whole numbers of trees.
     */
    override fun formatProgressText(
            companyDonation: Float,
            maxDonation: Float,
            donationCurrency: String?
    ): Spanned = ValueFormatter.parseHtml(translation.formatWithUnit(
            R.string.widget_tree_s_out_of_s_trees_planted,
            NumberFormatter.formatWholeFloat(companyDonation),
            NumberFormatter.formatWholeFloat(maxDonation)
    ))

    override fun getToNextUnitText(): Spanned = ValueFormatter.parseHtml(
            translation.formatSingle(R.string.widget_tree_goal_reached)
    )

    override fun getToNextDonationText(entity: Charity): Spanned {
        val costType = entity.treePlanting?.project?.costType
        val unitsTotal = entity.treePlanting?.project?.user?.unitsLeft
                ?: 0.0

        val distanceLeftPair = with(ValueFormatter) {
            // A null costType, as when treePlanting or its project is missing, takes the distance
            // branch; only 2 selects coins. A missing unitsLeft counts as 0.0.
            if (costType != 2) formatDistanceWithLabel(
                    translation,
                    Distance.fromMeters(unitsTotal),
                    App.distanceUnit
            )
            else coinsPairFromDouble(translation, unitsTotal)
        }

        return ValueFormatter.parseHtml(translation.formatWithUnit(
                R.string.widget_tree_to_your_next_tree,
                distanceLeftPair.first,
                distanceLeftPair.second
        ))
    }
}

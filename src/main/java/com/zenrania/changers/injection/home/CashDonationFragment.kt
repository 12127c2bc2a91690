/*
 * Supplies the cash-donation icon, texts and step count to HomeFragmentInjectBase by overriding
 * its hooks. Donation progress is counted in blocks of 10 units. calculateFilledSteps reports how
 * far the current block is filled, and getToNextDonationText prices the rest of that block. The
 * remaining amount is shown as coins or as a distance, depending on the project's costType.
 */
package com.zenrania.changers.injection.home

import android.text.Spanned
import com.zenrania.changers.allianz.R
import com.zenrania.changers.app.App
import com.zenrania.changers.domain.model.shared.Distance
import com.zenrania.changers.domain.model.statistics.Charity
import com.zenrania.commonclient.format.NumberFormatter
import com.zenrania.commonclient.format.ValueFormatter

class CashDonationFragment : HomeFragmentInjectBase() {
    companion object {
        fun create(): CashDonationFragment = CashDonationFragment()
    }

    override fun getIconRes(): Int =
            R.drawable.cashdonation_heart

    /**
     * A null currency is formatted as an empty string, so the text is still built.
     */
    override fun formatProgressText(
            companyDonation: Float,
            maxDonation: Float,
            donationCurrency: String?
    ): Spanned = ValueFormatter.parseHtml(translation.formatWithUnit(
            R.string.widget_cashdonation_s_out_of_s_s_donated,
            NumberFormatter.formatFloat(companyDonation),
            NumberFormatter.formatFloat(maxDonation),
            donationCurrency.orEmpty()
    ))

    override fun getToNextUnitText(): Spanned = ValueFormatter.parseHtml(
            translation.formatSingle(R.string.widget_tree_cash_goal_reached)
    )

    override fun getToNextDonationText(entity: Charity): Spanned {
        val unitsDonatedTotal = entity.donation?.project?.user?.units
                ?: 0.0
        val costPerUnit = entity.donation?.project?.costPerUnit
                ?: 0.0
        val maxDonation = costPerUnit * 10
        val currencySymbol = entity.donation?.project?.currency?.symbol.orEmpty()
        // With no costType there is no way to choose between coins and distance, so an empty text
        // is returned. Missing units or cost fall back to 0.0 above.
        val costType = entity.donation?.project?.costType ?: return ValueFormatter.parseHtml(String())

        // cost of the units already donated beyond the last full block of 10
        val moneyLeft = unitsDonatedTotal.minus(
                unitsDonatedTotal.div(10).toInt().times(10)
        ).times(costPerUnit)

        // Example: 23 units at a costPerUnit of 5 give moneyLeft 3 × 5 = 15 and maxDonation 50, so
        // 35 remains; toInt drops any fraction. costType 2 shows this amount as coins, and any
        // other value shows it as whole meters of distance.
        val distanceLeftPair = with(ValueFormatter) {
            if (costType == 2) coinsPair(
                    translation, maxDonation.minus(moneyLeft).toInt()
            )
            else formatDistanceWithLabel(
                    translation,
                    Distance.fromWholeMeters(
                            maxDonation.minus(moneyLeft).toInt()
                    ),
                    App.distanceUnit
            )
        }

        return ValueFormatter.parseHtml(translation.formatWithUnit(
                R.string.widget_cashdonation_s_s_left_for_your_s_s_donation,
                distanceLeftPair.first,
                distanceLeftPair.second,
                NumberFormatter.formatWholeInt(10),
                currencySymbol
        ))
    }

    override fun calculateFilledSteps(entity: Charity): Int {
        val unitsDonatedTotal = entity.donation?.project?.user?.units
                ?: 0.0

        // toInt drops the fraction before the remainder, so 23.7 units give 3 filled steps, and an
        // exact multiple of 10 gives 0.
        return unitsDonatedTotal.toInt().rem(10)
    }
}

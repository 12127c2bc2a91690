/*
 * Fills a LinearLayout with one year's CO2 statistics as rows, each inflated from the same item
 * layout with a progress bar, a CO2 label and a quantity label. populate is the only public entry
 * point. It clears the layout, splits the year's summaries into trees, non-transport activities,
 * custom activity categories, vouchers and car or airplane transport, and totals each group. It
 * then calls the private row builders in display order, and each row is appended at the end.
 * Transport bars share one maximum and all other bars share a second, both in the same unit as the
 * progress values.
 */
package com.zenrania.changers.view.stats

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.sydalio.android.Sydalio
import com.zenrania.changers.allianz.R
import com.zenrania.changers.app.App
import com.zenrania.changers.domain.model.shared.Distance
import com.zenrania.changers.domain.model.shared.Weight
import com.zenrania.changers.domain.model.shared.WeightUnit
import com.zenrania.changers.domain.model.statistics.Summary
import com.zenrania.changers.domain.model.statistics.YearStatistics
import com.zenrania.changers.domain.model.tracking.TransactionType
import com.zenrania.changers.domain.model.tracking.isActivityCarOrAirplane
import com.zenrania.changers.domain.model.tracking.isLotteryPurchased
import com.zenrania.changers.domain.model.tracking.isNotActivityCarOrAirplane
import com.zenrania.changers.domain.model.tracking.isVoucherPurchased
import com.zenrania.changers.shared.BrandFlavor
import com.zenrania.changers.view.shared.CategoryResources
import com.zenrania.changers.view.shared.ViewUtils
import com.zenrania.commonclient.format.NumberFormatter
import com.zenrania.commonclient.format.ValueFormatter
import com.zenrania.commonclient.network.Translator
import kotlinx.android.synthetic.main.item_activitysplit_co2.view.*
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Holds the year's data and the translator that all row text goes through; populate clears the
 * layout first, so one instance can fill a layout repeatedly.
 */
internal class StatsLayoutBuilder(
    private val yearStats: YearStatistics,
    private val translation: Translator
) {

    /**
     * Adds one row for a single summary, or nothing when CategoryResources has no activity
     * resources for its type. Car and airplane types get the emissions colour, the plane overlay
     * and a bar scaled against carMax; other types get the savings colour, the green overlay and
     * totalMax. For example, with carMax 100 and a car summary of -40 kg the bar shows 40 of 100.
     */
    @Suppress("LongMethod")
    private fun addSummaryRow(
        translator: Translator,
        summary: Summary,
        usePounds: Boolean,
        context: Context,
        layout: LinearLayout,
        carMax: Double,
        totalMax: Double
    ) {
        // The !! throws for a summary without a type; populate passes only summaries that matched
        // its supportedTypes filter.
        val type = summary.transactionTypeId!!
        val resources = CategoryResources
        val activityResources = resources.activityResourcesFor(type)

        val amount = summary.netCo2Avoided
        // The bar length is the size of the net balance in the display unit, so savings and
        // emissions both draw as non-negative progress.
        val amountValue = abs((if (usePounds) amount.toPounds() else amount.kg))

        val textColor = if (type.isActivityCarOrAirplane())
            resources.emissionsColor
        else
            resources.savingsColor
        // This is a colour resource id, resolved below through ContextCompat.getColor, whereas
        // textColor is applied directly as a colour value.
        val overlayColor = if (type.isActivityCarOrAirplane())
            resources.planeOverlayColor
        else
            resources.greenOverlayColor

        activityResources?.let { ar ->
            val container = LayoutInflater.from(context).inflate(
                R.layout.item_activitysplit_co2,
                layout,
                false
            )

            // min stays 0 and amountValue is never negative, so progress runs from empty up to the
            // max chosen for this type.
            container.item_activitysplit_progressBar.let {
                it.barBackgroundColor = Color.WHITE
                it.min = 0f
                val max = if (type.isActivityCarOrAirplane()) carMax else totalMax
                it.max = toBarValue(max.toFloat())
                it.progress = toBarValue(amountValue.toFloat())
                it.textColor = textColor
            }

            container.item_activitysplit_divider.apply {
                setBackgroundColor(textColor)
            }

            container.item_activitysplit_progressBar.let {
                it.markerDrawable = ContextCompat.getDrawable(container.context, ar.progressBarMarker)
                val color = ContextCompat.getColor(context, overlayColor)
                container.item_activitysplit_numbersBackground.setBackgroundColor(color)
                it.foregroundColor = textColor
            }

            // Car and airplane rows print the absolute net balance; other rows print the summary's
            // co2Emissions, which is not the value their bar is drawn from.
            if (type.isActivityCarOrAirplane()) {
                container.item_activitysplit_co2Balance.apply {
                    Sydalio.setText(this, ValueFormatter.formatWeight(translator, summary.quantityCo2(), App.weightUnit))
                    setTextColor(textColor)
                }
            } else {
                container.item_activitysplit_co2Balance.apply {
                    Sydalio.setText(this, ValueFormatter.formatWeight(translator, summary.co2Emissions, App.weightUnit))
                    setTextColor(textColor)
                }
            }

            Sydalio.setText(
                container.item_activitysplit_activityLabel,
                translator.formatSingle(
                    ar.nameOfTrack
                )
            )
            // quantity is read as metres, and a null quantity shows as zero distance.
            Sydalio.setText(
                container.item_activitysplit_distance,
                ValueFormatter.formatDistance(
                    translator,
                    Distance.fromMeters(summary.quantity ?: 0.0),
                    App.distanceUnit
                )
            )

            // The row was inflated without being attached, so it is added here at the end with
            // full width and wrapped height; rows therefore appear in the order populate calls the
            // builders.
            layout.addView(container, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
    }

    /**
     * Adds the row for custom activity categories: weight is their combined net CO2 from populate,
     * drawn against the shared grand maximum, and the quantity label shows the summed category
     * quantities instead of a distance.
     */
    private fun addActivitiesRow(
        translator: Translator,
        context: Context,
        layout: LinearLayout,
        max: Double,
        usePounds: Boolean,
        weight: Weight
    ) {
        val container = LayoutInflater.from(context)
            .inflate(R.layout.item_activitysplit_co2, layout, false)

        container.item_activitysplit_progressBar.let {
            it.barBackgroundColor = Color.WHITE
            it.min = 0f
            it.max = toBarValue(max.toFloat())

            val resources = CategoryResources

            // amount is in the same unit as max, so the bar ratio does not depend on the unit,
            // while the CO2 label is formatted separately with App.weightUnit.
            val amount = if (usePounds) weight.toPounds() else weight.kg
            val textColor = resources.savingsColor
            it.textColor = textColor
            it.progress = toBarValue(amount.toFloat())

            container.item_activitysplit_divider.apply {
                setBackgroundColor(textColor)
            }

            it.markerDrawable = ContextCompat.getDrawable(container.context, resources.activitiesIcon)
            val color = ContextCompat.getColor(context, resources.greenOverlayColor)
            container.item_activitysplit_numbersBackground.setBackgroundColor(color)
            it.foregroundColor = textColor
            container.item_activitysplit_co2Balance.apply {
                Sydalio.setText(this, ValueFormatter.formatWeight(translator, weight, App.weightUnit))
                setTextColor(textColor)
            }
        }

        Sydalio.setText(
            container.item_activitysplit_activityLabel,
            translator.formatSingle(
                R.string.stats_activities
            )
        )

        // A null category list or a null quantity counts as 0; quantities 3, null and 2 give 5.
        Sydalio.setText(
            container.item_activitysplit_distance,
            NumberFormatter.formatWholeInt(
                yearStats.customActivityCategories?.sumBy {
                    it.quantity ?: 0
                } ?: 0
            )
        )
        layout.addView(container, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    /**
     * Adds the voucher row; populate passes as count the number of voucher and lottery summaries,
     * not a sum of their quantities.
     */
    private fun addVouchersRow(
        translator: Translator,
        context: Context,
        layout: LinearLayout,
        max: Double,
        usePounds: Boolean,
        count: Int,
        weight: Weight
    ) {
        val container = LayoutInflater.from(context)
            .inflate(R.layout.item_activitysplit_co2, layout, false)

        container.item_activitysplit_progressBar.let {
            it.barBackgroundColor = Color.WHITE
            it.min = 0f
            it.max = toBarValue(max.toFloat())

            val resources = CategoryResources

            val amount = if (usePounds) weight.toPounds() else weight.kg
            val textColor = resources.savingsColor
            it.progress = toBarValue(amount.toFloat())
            it.textColor = textColor

            container.item_activitysplit_divider.apply {
                setBackgroundColor(textColor)
            }

            it.markerDrawable = ContextCompat.getDrawable(container.context, resources.voucherStatsIcon)
            val color = ContextCompat.getColor(context, resources.greenOverlayColor)
            container.item_activitysplit_numbersBackground.setBackgroundColor(color)
            it.foregroundColor = textColor
            container.item_activitysplit_co2Balance.apply {
                Sydalio.setText(this, ValueFormatter.formatWeight(translator, weight, App.weightUnit))
                setTextColor(textColor)
            }
        }

        Sydalio.setText(
            container.item_activitysplit_activityLabel,
            translator.formatSingle(
                R.string.stats_vouchers
            )
        )

        Sydalio.setText(
            container.item_activitysplit_distance,
            NumberFormatter.formatWholeInt(
                count
            )
        )

        layout.addView(container, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    /**
     * Adds the tree row, the first row populate adds; treeCount is the rounded sum of tree summary
     * quantities and fills the quantity label.
     */
    private fun addTreesRow(
        translator: Translator,
        context: Context,
        layout: LinearLayout,
        max: Double,
        usePounds: Boolean,
        treeCount: Int,
        weight: Weight
    ) {
        val container = LayoutInflater.from(context)
            .inflate(R.layout.item_activitysplit_co2, layout, false)

        container.item_activitysplit_progressBar.let {
            it.barBackgroundColor = Color.WHITE
            it.min = 0f
            it.max = toBarValue(max.toFloat())
            val amount = if (usePounds) weight.toPounds() else weight.kg
            it.progress = toBarValue(amount.toFloat())
            val resources = CategoryResources
            val textColor = resources.savingsColor
            it.textColor = textColor
            container.item_activitysplit_divider.apply {
                setBackgroundColor(textColor)
            }
            // Unlike the other rows, this marker comes straight from a drawable resource rather
            // than from CategoryResources.
            it.markerDrawable = ContextCompat.getDrawable(container.context, R.drawable.stats_trees)
            val color = ContextCompat.getColor(context, resources.greenOverlayColor)
            container.item_activitysplit_numbersBackground.setBackgroundColor(color)
            it.foregroundColor = textColor
            container.item_activitysplit_co2Balance.apply {
                Sydalio.setText(this, ValueFormatter.formatWeight(translator, weight, App.weightUnit))
                setTextColor(textColor)
            }
        }
        Sydalio.setText(
            container.item_activitysplit_activityLabel,
            translator.formatSingle(
                R.string.statistics_label_trees
            )
        )
        Sydalio.setText(
            container.item_activitysplit_distance,
            NumberFormatter.formatWholeInt(
                treeCount
            )
        )
        layout.addView(container, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    /**
     * Rebuilds the whole row list. It returns without changes when the layout has no context, and
     * removeAllViews runs before anything is added, so a second call replaces the rows instead of
     * duplicating them.
     */
    @Suppress("LongMethod")
    fun populate(layout: LinearLayout) {
        val context = layout.context ?: return
        layout.removeAllViews()

        // Null summary or category lists are treated as empty, which gives all-zero totals while
        // still drawing the trees, activities and, unless hidden, vouchers rows.
        val summaries = yearStats.summary.orEmpty()
        val categories = yearStats.customActivityCategories.orEmpty()

        val supportedTypes = TransactionType.getSortedActivities()
        // Only summaries whose type is among the sorted activities survive, ordered by
        // ViewUtils.summaryComparator; both the simple and the transport rows keep this order.
        val filteredSummaries = summaries.filter { supportedTypes.contains(it.transactionTypeId) }.sortedWith(ViewUtils.summaryComparator())
        val simpleSummary = filteredSummaries.filter { it.transactionTypeId!!.isNotActivityCarOrAirplane() }
        // abs is applied to each entry before summing, so entries with opposite signs add up:
        // +5 kg and -3 kg give 8 kg.
        val simpleTotal = simpleSummary.sumByDouble { abs(it.netCo2Avoided.kg) }
        val weightSimple = Weight(simpleTotal)
        val transportSummary = filteredSummaries.filter { it.transactionTypeId.isActivityCarOrAirplane() }
        val transportTotal = transportSummary.sumByDouble { abs(it.netCo2Avoided.kg) }
        val weightTransport = Weight(transportTotal)

        // Here abs is taken after summing, unlike the simple total: category nets of +5 kg and -3
        // kg give 2 kg. The voucher and tree totals below follow the same rule.
        val activitySplitPlantedTotal = abs(categories.sumByDouble { it.getNetCo2().kg })
        val weightActivity = Weight(activitySplitPlantedTotal)

        // Voucher, lottery and tree summaries come from the unfiltered list, so they need not be
        // among the supported activity types.
        val voucherSummary = summaries.filter { it.transactionTypeId.isVoucherPurchased() || it.transactionTypeId.isLotteryPurchased() }

        val voucherTotal = abs(voucherSummary.sumByDouble { it.netCo2Avoided.kg })
        val weightVoucher = Weight(voucherTotal)

        val treeSummary = summaries.filter { it.transactionTypeId == TransactionType.TREE_PLANTED }
        val treeTotal = abs(treeSummary.sumByDouble { it.netCo2Avoided.kg })
        val weightTree = Weight(treeTotal)
        // Fractional quantities are summed before rounding: 2.4 and 1.3 give 3.7, shown as 4
        // trees.
        val treeCount = treeSummary.sumByDouble { it.quantity ?: 0.0 }.roundToInt()
        // The transport rows are scaled separately against carMax
        val weightGrand = Weight(weightTree.kg + weightActivity.kg + weightVoucher.kg + weightSimple.kg)
        val usePounds = App.weightUnit == WeightUnit.LB
        // Each non-transport bar value is at most weightGrand, because each is a term of that sum,
        // so no such bar exceeds grandMax. The floor of 1 keeps the maximum positive when
        // everything is zero: an empty year gets max 1 and progress 0.
        val grandMax = Math.max(1.0, if (usePounds) weightGrand.toPounds() else weightGrand.kg)
        // Each transport row's absolute net is one term of transportTotal, so each transport bar
        // fits within carMax, which has the same floor of 1.
        val carMax = Math.max(1.0, if (usePounds) weightTransport.toPounds() else weightTransport.kg)

        addTreesRow(translation, context, layout, grandMax, usePounds, treeCount, weightTree)
        simpleSummary.forEach { addSummaryRow(translation, it, usePounds, context, layout, carMax, grandMax) }
        addActivitiesRow(translation, context, layout, grandMax, usePounds, weightActivity)
        // The vouchers row is left out when the brand flavor hides voucher stats, but the voucher
        // total still counts toward grandMax.
        if (!BrandFlavor.hideVoucherStats)
            addVouchersRow(translation, context, layout, grandMax, usePounds, voucherSummary.size, weightVoucher)
        // Transport rows come last, after every row measured against grandMax.
        transportSummary.forEach { addSummaryRow(translation, it, usePounds, context, layout, carMax, grandMax) }
    }

    /**
     * Every bar max and progress passes through here and is returned unchanged, so both stay in
     * kilograms or pounds.
     */
    private fun toBarValue(value: Float): Float = value

    /** A car or airplane row's CO2: the size of its net balance, which for these types is emitted. */
    private fun Summary.quantityCo2(): Weight = Weight(abs(netCo2Avoided.kg))
}

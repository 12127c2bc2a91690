/*
 * Builds two bar charts for a challenge, one for the user's CO2 savings and one for the
 * organisation's. bindResults clears both containers and adds a separator showing the net total.
 * addBars then sums the summary entries for each group of transaction types, in the app's weight
 * unit, and adds one progress bar per group. Each bar gets a ValueAnimator that runs from zero to
 * its sum. Those animators are not started here; they are gathered into one list and assigned to
 * animators.
 */
package com.zenrania.changers.view.challenge.barwidget

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.view.animation.DecelerateInterpolator
import android.widget.LinearLayout
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.zenrania.changers.app.App
import com.zenrania.changers.allianz.R
import com.zenrania.changers.domain.model.activity.CustomActivityCategory
import com.zenrania.changers.domain.model.profile.Profile
import com.zenrania.changers.domain.model.shared.Weight
import com.zenrania.changers.domain.model.shared.WeightUnit
import com.zenrania.changers.domain.model.statistics.Challenge
import com.zenrania.changers.domain.model.statistics.InChallengeStatistics
import com.zenrania.changers.domain.model.tracking.TransactionType
import com.zenrania.changers.view.challenge.progressbar.ChallengeWidgetProgressBar
import com.zenrania.changers.view.shared.CategoryResources
import com.zenrania.changers.view.shared.ViewUtils
import com.zenrania.commonclient.format.AppLogger
import com.zenrania.commonclient.format.NumberFormatter
import com.zenrania.commonclient.network.Translator
import kotlin.math.abs
import kotlin.math.max

class ChallengeBarWidget(val translation: Translator) : BarAnimationStrategy() {

    /**
     * Chosen once, when the widget is created, from the App.weightUnit value at that moment.
     */
    @StringRes
    val textResId: Int = weightLabelRes()

    /**
     * The context argument is ignored; the formatted number is put into the unit string through
     * the Translator.
     */
    private val valueFormatter: (context: Context, value: Float) -> String =
        { _, floatValue ->
            translation.formatWithUnit(textResId, NumberFormatter.formatFloat(floatValue))
        }

    override fun bindResults(
        profile: Profile,
        challenge: Challenge,
        customCategories: List<CustomActivityCategory>,
        userContainer: LinearLayout,
        companyContainer: LinearLayout
    ) {
        val context = userContainer.context
        // With no context, nothing is cleared or added and animators keeps its earlier value.
        if (context != null) {
            // Clearing first stops a repeated bind from piling duplicate bars and separators into
            // the same containers.
            userContainer.removeAllViews()
            companyContainer.removeAllViews()

            val animators = mutableListOf<Animator>()
            val userClassification = challenge.user
            // Each inner list becomes one bar, so each container gets five bars. Walking and
            // running share one bar, and both public transport types share another.
            val groupingKeys = listOf(
                listOf(TransactionType.ACTIVITY_WALKING, TransactionType.ACTIVITY_RUNNING),
                listOf(TransactionType.ACTIVITY_CYCLING),
                listOf(
                    TransactionType.ACTIVITY_PUBLIC_TRANSPORT,
                    TransactionType.ACTIVITY_LONG_DISTANCE_PUBLIC_TRANSPORT
                ),
                listOf(TransactionType.CUSTOM_ACTIVITY),
                listOf(TransactionType.TREE_PLANTED)
            )
            val userSeparator =
                ChallengeSeparatorView(context).apply {
                    setLabel(
                        R.string.challenge_widget_your_co2_savings
                        )
                    // A missing user entry shows as a zero weight rather than leaving the
                    // separator empty.
                    setData(
                        challenge.user?.netCo2Avoided
                            ?: Weight(
                                0.0
                            )
                        )
                }
            userContainer.addView(
                userSeparator,
                createBarLayoutParams(
                    context
                )
            )
            addBars(
                groupingKeys,
                userClassification,
                userContainer,
                animators
            )

            val organisationSeparator =
                ChallengeSeparatorView(context).apply {
                    setLabel(
                        R.string.challenge_widget_we_all_together
                        )
                    setData(
                        challenge.organisation?.netCo2Avoided
                            ?: Weight(
                                0.0
                            )
                        )
                }
            companyContainer.addView(
                organisationSeparator,
                createBarLayoutParams(
                    context
                )
            )
            addBars(
                groupingKeys,
                challenge.organisation,
                companyContainer,
                animators
            )

            // One list holds the animators for both containers, user bars first, in groupingKeys
            // order.
            this.animators = animators
        }
    }

    private fun addBars(
        groupingKeys: List<List<TransactionType>>,
        classification: InChallengeStatistics?,
        container: LinearLayout,
        animations: MutableList<Animator>
    ) {
        val groupingValues =
            groupingKeys.map { grouping ->
                sumMatchingWeights(
                    grouping,
                    classification
                )
            }

        // The scale is the largest magnitude, so a negative sum still fits the same range. Sums
        // 3.0, -5.0 and 1.0 give a maxValue of 5.0.
        val highestPositiveValue = groupingValues.maxOrNull() ?: 0.0
        val lowestNegativeValue = groupingValues.minOrNull() ?: 0.0
        val maxValue = abs(lowestNegativeValue).coerceAtLeast(highestPositiveValue).toFloat()

        for ((index, grouping) in groupingKeys.withIndex()) {
            AppLogger.logMessage("PedometerService", "Add bar for $grouping")
            val barView =
                ChallengeWidgetProgressBar(
                    container.context
                )
            barView.min = 0f
            // The 0.1 floor keeps max above min when every sum is zero.
            barView.max = max(
                0.1f,
                maxValue
            )
            barView.valueFormatter = valueFormatter
            // Stops adding bars at the first grouping without resources
            val icon = (CategoryResources.activityResourcesFor(grouping.first())
                ?: break).wheelButton
            // The icon comes only from the first type in the group, for example walking for the
            // walking and running bar.
            barView.icon = ContextCompat.getDrawable(barView.context, icon)
            barView.pivot = 1
            barView.textClass = ".challenge-widget-bar-saving-value"
            barView.barClass = ".challenge-widget-my-saving-bar"

            // groupingValues was built with map over groupingKeys, so index picks this grouping's
            // sum.
            val animator = ValueAnimator.ofFloat(0f, groupingValues[index].toFloat())
            animator.addUpdateListener { animation ->
                barView.progress = animation.animatedValue as Float
            }
            // Each bar fills over one second and slows toward its final value.
            animator.duration = 1_000L
            animator.interpolator = DecelerateInterpolator()
            animations.add(animator)

            container.addView(barView, createBarLayoutParams(container.context))
        }
    }

    /**
     * Separators and bars share these params: full width, a fixed height, a 5 dp top gap, and
     * text_margin on both sides.
     */
    private fun createBarLayoutParams(context: Context): LinearLayout.LayoutParams {
        val params =
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                context.resources.getDimensionPixelSize(R.dimen.challenge_view_progress_height)
            )
        params.topMargin = ViewUtils.dpToPx(context, 5)
        params.leftMargin = context.resources.getDimension(R.dimen.text_margin).toInt()
        params.rightMargin = context.resources.getDimension(R.dimen.text_margin).toInt()
        return params
    }

    private fun sumMatchingWeights(
        keys: List<TransactionType>,
        classification: InChallengeStatistics?
    ): Double {
        var totalWeight = 0.0
        // A null classification or summary gives an empty list, so the group sums to 0.0.
        val summary = classification?.summary?.toList().orEmpty()
        summary.filter { transaction ->
            keys.contains(transaction.transactionTypeId)
        }.forEach {
            // Entries keep their sign, so in kg a walking entry of 2.0 and a running entry of -0.5
            // give 1.5.
            totalWeight += it.netCo2Avoided.toUnitValue()
        }
        return totalWeight
    }

    /**
     * This reads App.weightUnit on each call, while textResId was fixed when the widget was
     * created.
     */
    private fun Weight.toUnitValue(): Double {
        return if (App.weightUnit == WeightUnit.LB) this.toPounds() else this.kg
    }

    @StringRes
    private fun weightLabelRes(): Int =
        if (App.weightUnit == WeightUnit.LB) R.string.number_and_lb else R.string.number_and_kg
}

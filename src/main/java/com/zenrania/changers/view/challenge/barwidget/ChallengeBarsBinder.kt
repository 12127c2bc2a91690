/*
 * Builds the challenge widget's CO2 bars: for the user and for the organisation it clears a
 * container, adds a labelled separator, then adds one progress bar per group of transaction types.
 * Each bar's value is the sum of netCo2Avoided over the matching summary entries, in pounds or
 * kilograms. Bars are not filled at once. Each gets a ValueAnimator from zero, and the animators
 * from both containers are stored in the inherited animators property.
 */
package com.zenrania.changers.view.challenge.barwidget

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.view.animation.DecelerateInterpolator
import android.widget.LinearLayout
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.zenrania.changers.allianz.R
import com.zenrania.changers.app.App
import com.zenrania.changers.domain.model.activity.CustomActivityCategory
import com.zenrania.changers.domain.model.profile.Profile
import com.zenrania.changers.domain.model.shared.Weight
import com.zenrania.changers.domain.model.shared.WeightUnit
import com.zenrania.changers.domain.model.statistics.Challenge
import com.zenrania.changers.domain.model.statistics.InChallengeStatistics
import com.zenrania.changers.domain.model.tracking.TransactionType
import com.zenrania.changers.domain.model.tracking.isActivityCarOrAirplane
import com.zenrania.changers.view.challenge.progressbar.ChallengeWidgetProgressBar
import com.zenrania.changers.view.shared.CategoryResources
import com.zenrania.changers.view.shared.ViewUtils
import com.zenrania.commonclient.format.ChangersLogger
import com.zenrania.commonclient.format.NumberFormatter
import com.zenrania.commonclient.network.Translator
import kotlin.math.absoluteValue

class ChallengeBarsBinder(translation: Translator) : BarAnimationStrategy() {

    /**
     * Resolved once at construction, so the unit in the labels stays fixed for this binder, while
     * sumWeightsForTypes reads App.weightUnit on every call.
     */
    @StringRes
    val unitLabelRes = unitLabelResId()
    private val valueFormatter = { context: Context, value: Float ->
        val formattedValue: String = NumberFormatter.formatFloat(value)
        translation.formatWithUnit(unitLabelRes, formattedValue)
    }

    /**
     * Appends one animator per bar actually added, so the animators follow the same order as the
     * bars in the container.
     */
    private fun addBars(transactionTypes: List<List<TransactionType>>, statistics: InChallengeStatistics?, container: LinearLayout, animators: MutableList<Animator>) {
        val barValues = transactionTypes.map { sumWeightsForTypes(it, statistics) }

        // Largest absolute value, so that all bars share one symmetric scale
        val maxValue = barValues.maxOrNull() ?: 0.0
        val minValue = barValues.minOrNull() ?: 0.0
        // Example: values 3.0, -5.0 and 1.0 give maxValue 3 and minValue -5, so max is 5.
        val max = (if (minValue.absoluteValue > maxValue) minValue.absoluteValue else maxValue).toFloat()

        for ((i, types) in transactionTypes.withIndex()) {
            ChangersLogger.info("PedometerService", "Add bar for $types")
            val progressBar = ChallengeWidgetProgressBar(container.context)
            // The range is symmetric and at least -1..1, so all-zero values still get a scale.
            // With max 5 the bar spans -5..5.
            progressBar.min = Math.min(-1.0f, -max)
            progressBar.max = Math.max(1.0f, max)
            progressBar.valueFormatter = valueFormatter
            // No further bars are added once a category has no resources
            val activityResources = CategoryResources.activityResourcesFor(types.first()) ?: break
            progressBar.icon = ContextCompat.getDrawable(progressBar.context, activityResources.wheelButton)
            progressBar.pivot = 0
            // Car and airplane groups are styled as emissions and all other groups as savings.
            // Only the group's first type is checked.
            progressBar.barClass = if (types.first().isActivityCarOrAirplane()) {
                ".challenge-widget-my-emission-bar"
            } else {
                ".challenge-widget-my-saving-bar"
            }
            progressBar.textClass = if (types.first().isActivityCarOrAirplane()) {
                ".challenge-widget-bar-emission-value"
            } else {
                ".challenge-widget-bar-saving-value"
            }
            // Runs from 0 to the bar's value over one second, slowing towards the end. It is
            // created here but not started.
            val animator = ValueAnimator.ofFloat(0.0f, barValues[i].toFloat()).apply {
                addUpdateListener {
                    progressBar.progress = it.animatedValue as Float
                }
                duration = 1000L
                interpolator = DecelerateInterpolator()
            }
            animators.add(animator)
            container.addView(progressBar, createBarLayoutParams(container.context))
        }
    }

    /**
     * Full width and challenge_view_progress_height tall, with a 5 dp top gap and text_margin on
     * both sides. Used for both separators and bars.
     */
    private fun createBarLayoutParams(context: Context): LinearLayout.LayoutParams {
        return LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                context.resources.getDimensionPixelSize(R.dimen.challenge_view_progress_height)
        ).apply {
            topMargin = ViewUtils.dpToPx(context, 5)
            leftMargin = context.resources.getDimension(R.dimen.text_margin).toInt()
            rightMargin = context.resources.getDimension(R.dimen.text_margin).toInt()
        }
    }

    /**
     * Returns 0.0 when statistics or its summary is null or nothing matches. Otherwise it adds
     * every matching entry, e.g. walking 1.2 plus running 0.8 gives 2.0.
     */
    private fun sumWeightsForTypes(transactionTypes: List<TransactionType>, statistics: InChallengeStatistics?): Double {
        var value = 0.0
        statistics?.summary?.filter { it.transactionTypeId in transactionTypes }?.forEach {
            value += weightInUnit(it.netCo2Avoided)
        }

        return value
    }

    private fun weightInUnit(weight: Weight) = if (App.weightUnit == WeightUnit.LB) weight.toPounds() else weight.kg

    @StringRes
    private fun unitLabelResId() = if (App.weightUnit == WeightUnit.LB) R.string.number_and_lb else R.string.number_and_kg

    /**
     * Clears both containers first so that repeated binds do not stack duplicate bars.
     */
    override fun bindResults(profile: Profile, challenge: Challenge, customCategories: List<CustomActivityCategory>, userContainer: LinearLayout, companyContainer: LinearLayout) {
        val context: Context = userContainer.context ?: return
        userContainer.removeAllViews()
        companyContainer.removeAllViews()
        val animators = mutableListOf<Animator>()
        // Five groups in fixed order. Walking with running, and both public transport types, each
        // share one bar.
        val challengeBarTypes = listOf(
                listOf(TransactionType.ACTIVITY_WALKING, TransactionType.ACTIVITY_RUNNING),
                listOf(TransactionType.ACTIVITY_CYCLING),
                listOf(TransactionType.ACTIVITY_PUBLIC_TRANSPORT, TransactionType.ACTIVITY_LONG_DISTANCE_PUBLIC_TRANSPORT),
                listOf(TransactionType.ACTIVITY_CAR),
                listOf(TransactionType.ACTIVITY_AIRPLANE))

        // A missing user or organisation shows a balance of zero, and its bars also come out as
        // zero through sumWeightsForTypes.
        val user = ChallengeSeparatorView(context).apply {
            setLabel(R.string.challenge_widget_your_co2_balance)
            setData(challenge.user?.netCo2Avoided ?: Weight(0.0))
        }
        // The separator is added before addBars, so it comes ahead of its bars in the container.
        userContainer.addView(user, createBarLayoutParams(context))
        addBars(challengeBarTypes, challenge.user, userContainer, animators)
        val company = ChallengeSeparatorView(context).apply {
            setLabel(R.string.challenge_widget_we_all_together)
            setData(challenge.organisation?.netCo2Avoided ?: Weight(0.0))
        }
        companyContainer.addView(company, createBarLayoutParams(context))

        addBars(challengeBarTypes, challenge.organisation, companyContainer, animators)

        // One list holds the animators of both containers, with the user bars first.
        this.animators = animators
    }
}

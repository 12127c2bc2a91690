/*
 * Builds the recoin bar charts for a challenge, one for the user and one for the organisation.
 * bindResults clears both containers and adds a header showing the total recoins to each, then
 * addBars appends a progress bar for each matching transport group and each selected custom
 * category. All bars in one container share a single max, so the largest bar fills the width.
 * Every bar gets its own ValueAnimator, and the animators for both containers are gathered into
 * one list and assigned to the inherited animators field; nothing here starts them.
 */
package com.zenrania.changers.view.challenge.barwidget

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.LinearLayout
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.zenrania.changers.allianz.R
import com.zenrania.changers.domain.model.activity.CustomActivityCategory
import com.zenrania.changers.domain.model.profile.Profile
import com.zenrania.changers.domain.model.statistics.Challenge
import com.zenrania.changers.domain.model.statistics.InChallengeStatistics
import com.zenrania.changers.domain.model.tracking.TransactionType
import com.zenrania.changers.view.challenge.progressbar.ChallengeWidgetProgressBar
import com.zenrania.changers.view.shared.CategoryResources
import com.zenrania.changers.view.shared.ViewUtils
import com.zenrania.commonclient.format.ChangersLogger
import com.zenrania.commonclient.format.ValueFormatter
import com.zenrania.commonclient.network.Translator

class PointsBarsRenderer(val translation: Translator) : BarAnimationStrategy() {
    private val logTag = PointsBarsRenderer::class.simpleName

    /**
     * The Context argument is ignored; each value is formatted as recoins through the translator.
     */
    private val valueFormatter: (Context, Float) -> String = { c, v ->
        ValueFormatter.formatRecoins(translation, v)
    }

    private fun addBars(challenge: Challenge, results: InChallengeStatistics?, customCategories: List<CustomActivityCategory>, container: LinearLayout, myanimators: MutableList<Animator>) {
        // A null source list or null entries give no codes, and then no transport bar passes the
        // filter below.
        val challengeSources =
            challenge.challengeSources?.filterNotNull()?.map { it.code } ?: emptyList<String>()
        // There are three fixed groups in the order walking, cycling, transport; the two public
        // transport types share one bar, and a group is kept when any of its codes is a challenge
        // source.
        val transactions = listOf(
            listOf(TransactionType.ACTIVITY_WALKING),
            listOf(TransactionType.ACTIVITY_CYCLING),
            listOf(
                TransactionType.ACTIVITY_PUBLIC_TRANSPORT,
                TransactionType.ACTIVITY_LONG_DISTANCE_PUBLIC_TRANSPORT
            )
        ).filter { activities -> activities.any { challengeSources.contains(it.code) } }
        val challengeCategories = challenge.customActivityCategories ?: emptyList<Long>()
        // Only result entries for categories the challenge lists take part, so unrelated
        // categories cannot raise the shared max.
        val resultCategories = results?.customActivityCategories?.filter {
            challengeCategories.contains(it.categoryId)
        } ?: emptyList()
        // barData lines up by index with transactions, which the loop below relies on.
        val barData = transactions.map { sumAmountFor(it, results) }

        var sumData = (barData.maxOrNull() ?: 0.0).toFloat()
        // This takes the largest per-category sum of result entries for a custom category.
        val customData = resultCategories.groupBy { it.categoryId }.values
            .maxOfOrNull { group -> group.sumOf { it.recoins ?: 0.0 } } ?: 0.0
        // The scale is the largest single bar across transport and custom values, with a floor of
        // 0.1. For example, walking 30, cycling 12 and a custom group summing to 45 give max 45;
        // if all are zero, max becomes 0.1 rather than 0.
        sumData = maxOf(0.1.toFloat(), maxOf(sumData, customData.toFloat()))

        transactions.forEachIndexed { index, transactionTypes ->
            ChangersLogger.logMessage(logTag, "Add bar for $transactionTypes")
            // This return leaves addBars entirely, so a group without resources also drops every
            // later transport bar and all custom bars.
            val category =
                CategoryResources.activityResourcesFor(transactionTypes.first()) ?: return
            container.addView(
                createProgressBar(
                    myanimators,
                    container.context,
                    category.wheelButton,
                    barData[index].toFloat(),
                    sumData
                ),
                createBarLayoutParams(container.context)
            )
        }

        // Custom bars follow the order of customCategories, keeping only ids the challenge
        // includes.
        customCategories.filter { challengeCategories.contains(it.id) }.forEach {
            ChangersLogger.logMessage(logTag, "Add bar for $it")
            // This sums the same entries grouped above for customData, so no custom value exceeds
            // sumData.
            val value = resultCategories.filter { res ->
                res.categoryId == it.id
            }.sumOf { res -> res.recoins ?: 0.0 }
            // A category without resources is skipped; the remaining custom bars are still added.
            val category = CategoryResources.customCategoryForSlug(it.slug) ?: return@forEach
            val bar = createProgressBar(myanimators, container.context, category.wheelButton, value.toFloat(), sumData)
            container.addView(bar, createBarLayoutParams(container.context))
        }
    }

    /**
     * Bars and headers share these params: full width, the height of the progress dimension, a 5dp
     * top margin and text_margin on each side.
     */
    private fun createBarLayoutParams(context: Context): LinearLayout.LayoutParams {
        val layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            context.getResources()
                .getDimensionPixelSize(R.dimen.challenge_view_progress_height)
        )
        layoutParams.topMargin = ViewUtils.dpToPx(context, 5)
        layoutParams.leftMargin = context.resources.getDimension(R.dimen.text_margin).toInt()
        layoutParams.rightMargin = context.resources.getDimension(R.dimen.text_margin).toInt()
        return layoutParams
    }

    private fun createProgressBar(
        animators: MutableList<Animator>,
        context: Context,
        @DrawableRes icon: Int,
        value: Float,
        max: Float
    ): ChallengeWidgetProgressBar {
        // The bar starts empty; its range is 0 to the shared max, and the animator below fills it.
        val bar = ChallengeWidgetProgressBar(context).apply {
            min = 0f
            this.max = max
            valueFormatter = this@PointsBarsRenderer.valueFormatter
            this.icon = ContextCompat.getDrawable(context, icon)
            pivot = 1
            textClass = ".challenge-widget-bar-point-value"
            barClass = ".challenge-widget-recoins-bar"
        }

        // The animation runs from 0 to the bar's value over 1000 ms with deceleration, writing
        // each frame into progress; it is only queued in the caller's list.
        val animator = ValueAnimator.ofFloat(0f, value)

        animator.addUpdateListener { animation ->
            bar.progress = animation.animatedValue as Float
        }

        animator.duration = 1000

        animator.interpolator = DecelerateInterpolator()

        animators.add(animator)
        return bar
    }

    /**
     * Sums recoinsEarned over summary entries whose type is in the group, counting null amounts as
     * 0; null results or a null summary give 0.
     */
    private fun sumAmountFor(types: List<TransactionType>, results: InChallengeStatistics?): Double {
        return results?.summary?.filter {
            types.contains(it.transactionTypeId)
        }?.sumOf { it.recoinsEarned ?: 0.0 } ?: 0.0
    }

    override fun bindResults(
        profile: Profile,
        challenge: Challenge,
        customCategories: List<CustomActivityCategory>,
        userContainer: LinearLayout,
        orgContainer: LinearLayout
    ) {
        // Without a context, it returns before clearing, so the existing views stay.
        val context = userContainer.context ?: return
        // Clearing first keeps a rebind from stacking duplicate headers and bars.
        userContainer.removeAllViews()
        orgContainer.removeAllViews()
        val myanimators = mutableListOf<Animator>()

        val userResults = challenge.user
        val orgResults = challenge.organisation

        userContainer.addView(
            ChallengeSeparatorView(context).apply {
                setLabel(
                    R.string.challenge_widget_recoins_earned
                    )
                // The header shows the overall recoins total, which comes from the statistics
                // object rather than from the bars, and is 0 when there are no user results.
                setData(challenge.user?.recoinsEarned?.toFloat() ?: 0f)
            },
            createBarLayoutParams(context)
        )

        addBars(challenge, userResults, customCategories, userContainer, myanimators)

        orgContainer.addView(
            ChallengeSeparatorView(context).apply {
                setLabel(
                    R.string.challenge_widget_we_all_together
                    )
                setData(challenge.organisation?.recoinsEarned?.toFloat() ?: 0f)
            },
            createBarLayoutParams(context)
        )

        addBars(challenge, orgResults, customCategories, orgContainer, myanimators)

        // This replaces the previous animators with one list holding the user bars first, then the
        // organisation bars.
        this.animators = myanimators
    }
}

/*
 * Builds the challenge widget's distance view as two groups: one for the user and one for the
 * organisation. Each group has a total-distance separator followed by a walking bar and a cycling
 * bar. Each pair of bars is scaled to the larger of its two distances, converted into the unit
 * chosen in the app settings. Every bar gets a fill animation, but nothing is started here; the
 * four animators are stored in the inherited animators property.
 */
package com.zenrania.changers.view.challenge.barwidget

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
import com.zenrania.changers.domain.model.shared.Distance
import com.zenrania.changers.domain.model.shared.DistanceUnit
import com.zenrania.changers.domain.model.statistics.Challenge
import com.zenrania.changers.domain.model.tracking.TransactionType
import com.zenrania.changers.view.challenge.progressbar.ChallengeWidgetProgressBar
import com.zenrania.changers.view.shared.ViewUtils
import com.zenrania.commonclient.network.Translator
import com.zenrania.commonclient.format.NumberFormatter
import com.zenrania.commonclient.format.ValueFormatter
import kotlin.math.max

/**
 * Uses the translator only to join a formatted number with the km or mi label resource.
 */
class DistanceBarsRenderer(
    val translation: Translator
) : BarAnimationStrategy() {

    /**
     * Builds a new params instance for each child: full width, a fixed bar height from resources,
     * a 5dp gap above, and the standard text margin on both sides.
     */
    private fun createBarLayoutParams(context: Context): LinearLayout.LayoutParams {
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            context.resources.getDimensionPixelSize(R.dimen.challenge_view_progress_height)
        )
        params.topMargin = ViewUtils.dpToPx(context, 5)
        params.leftMargin = context.resources.getDimension(R.dimen.text_margin).toInt()
        params.rightMargin = context.resources.getDimension(R.dimen.text_margin).toInt()
        return params
    }

    // Distance expressed in the unit selected in the app settings.
    private fun distanceInUnit(distance: Distance): Float =
        if (App.distanceUnit == DistanceUnit.MI) distance.toMiles().toFloat()
        else distance.kilometers.toFloat()

    /**
     * Must choose its unit the same way as distanceInUnit: MI gives miles and any other setting
     * falls back to km. If the two differ, bars show a number with the wrong label.
     */
    @StringRes
    private fun unitLabelRes(): Int =
        if (App.distanceUnit == DistanceUnit.MI) R.string.number_and_mi else R.string.number_and_km

    /**
     * Rebuilds both containers from scratch on every call. Each container gets a separator, then a
     * walking bar, then a cycling bar.
     */
    override fun bindResults(
        profile: Profile,
        challenge: Challenge,
        customCategories: List<CustomActivityCategory>,
        userContainer: LinearLayout,
        companyContainer: LinearLayout
    ) {
        val walking = TransactionType.ACTIVITY_WALKING
        val cycling = TransactionType.ACTIVITY_CYCLING

        val mineWalking = ValueFormatter.distanceForType(challenge.user?.summary, walking)
        val mineCycling = ValueFormatter.distanceForType(challenge.user?.summary, cycling)
        // Both of the user's bars share this maximum so their lengths can be compared. For
        // example, walking 12.5 km and cycling 40 km gives a maximum of 40, so the walking bar
        // ends about 31% full. If both distances are zero, both bars get a maximum of 0.
        val maxMine = max(distanceInUnit(mineWalking), distanceInUnit(mineCycling))

        val organizationWalking = ValueFormatter.distanceForType(challenge.organisation?.summary, walking)
        val organizationCycling = ValueFormatter.distanceForType(challenge.organisation?.summary, cycling)
        // Scaled separately from the user's bars, so a user bar and an organisation bar of equal
        // length can stand for different distances.
        val maxOrganization = max(distanceInUnit(organizationWalking), distanceInUnit(organizationCycling))

        // Without a context the method returns before either container is cleared, so the old
        // views and the old animators stay as they were.
        val context = userContainer.context ?: return
        // Clearing first stops a repeated bind from stacking duplicate bars.
        userContainer.removeAllViews()
        val unitRes = unitLabelRes()
        // The lambda ignores its Context argument. It captures unitRes once, so every bar in this
        // bind shows the same unit label.
        val formatValue: (Context, Float) -> String = { _, value ->
            translation.formatWithUnit(unitRes, NumberFormatter.formatFloat(value))
        }
        val animatorList = ArrayList<ValueAnimator>()

        val mineTotal = ChallengeSeparatorView(context)
        mineTotal.setLabel(R.string.challenge_widget_your_total_distance)
        // The separator receives the raw Distance rather than the converted float. A missing user
        // shows as a zero distance.
        mineTotal.setData(challenge.user?.meters ?: Distance(0.0))
        userContainer.addView(mineTotal, createBarLayoutParams(context))

        val mineWalkingBar = ChallengeWidgetProgressBar(context)
        mineWalkingBar.min = 0f
        mineWalkingBar.max = maxMine
        mineWalkingBar.valueFormatter = formatValue
        mineWalkingBar.icon = ContextCompat.getDrawable(context, R.drawable.challenge_walking_me)
        mineWalkingBar.pivot = 1
        mineWalkingBar.barClass = ".challenge-widget-my-distance-walking-bar"
        mineWalkingBar.textClass = ".challenge-widget-bar-distance-value"
        // The animation runs from 0 to the converted distance over 1000 ms, slowing towards the
        // end. Each frame writes the current value into the bar's progress.
        val mineWalkingAnimator = ValueAnimator.ofFloat(0f, distanceInUnit(mineWalking))
        mineWalkingAnimator.addUpdateListener { animation -> mineWalkingBar.progress = animation.animatedValue as Float }
        mineWalkingAnimator.duration = 1000
        mineWalkingAnimator.interpolator = DecelerateInterpolator()
        animatorList.add(mineWalkingAnimator)
        userContainer.addView(mineWalkingBar, createBarLayoutParams(context))

        val mineCyclingBar = ChallengeWidgetProgressBar(context)
        mineCyclingBar.min = 0f
        mineCyclingBar.max = maxMine
        mineCyclingBar.valueFormatter = formatValue
        mineCyclingBar.icon = ContextCompat.getDrawable(context, R.drawable.challenge_cycling_me)
        mineCyclingBar.pivot = 1
        mineCyclingBar.barClass = ".challenge-widget-my-distance-biking-bar"
        mineCyclingBar.textClass = ".challenge-widget-bar-distance-value"
        val mineCyclingAnimator = ValueAnimator.ofFloat(0f, distanceInUnit(mineCycling))
        mineCyclingAnimator.addUpdateListener { animation -> mineCyclingBar.progress = animation.animatedValue as Float }
        mineCyclingAnimator.duration = 1000
        mineCyclingAnimator.interpolator = DecelerateInterpolator()
        animatorList.add(mineCyclingAnimator)
        userContainer.addView(mineCyclingBar, createBarLayoutParams(context))

        // The organisation group is built with the user container's context.
        companyContainer.removeAllViews()

        val orgTotal = ChallengeSeparatorView(context)
        orgTotal.setLabel(R.string.challenge_widget_we_all_together)
        // Falls back to a zero distance when there is no organisation data, just as for the user
        // total.
        val orgMeters = challenge.organisation?.meters ?: Distance(0.0)
        orgTotal.setData(orgMeters)
        companyContainer.addView(orgTotal, createBarLayoutParams(context))

        val orgWalkingBar = ChallengeWidgetProgressBar(context)
        orgWalkingBar.min = 0f
        orgWalkingBar.max = maxOrganization
        orgWalkingBar.valueFormatter = formatValue
        orgWalkingBar.icon = ContextCompat.getDrawable(context, R.drawable.challenge_walking_org)
        orgWalkingBar.pivot = 1
        orgWalkingBar.barClass = ".challenge-widget-org-distance-walking-bar"
        orgWalkingBar.textClass = ".challenge-widget-bar-distance-value"
        val orgWalkingAnimator = ValueAnimator.ofFloat(0f, distanceInUnit(organizationWalking))
        orgWalkingAnimator.addUpdateListener { animation -> orgWalkingBar.progress = animation.animatedValue as Float }
        orgWalkingAnimator.duration = 1000
        orgWalkingAnimator.interpolator = DecelerateInterpolator()
        animatorList.add(orgWalkingAnimator)
        companyContainer.addView(orgWalkingBar, createBarLayoutParams(context))

        val orgCyclingBar = ChallengeWidgetProgressBar(context)
        orgCyclingBar.min = 0f
        orgCyclingBar.max = maxOrganization
        orgCyclingBar.valueFormatter = formatValue
        orgCyclingBar.icon = ContextCompat.getDrawable(context, R.drawable.challenge_cycling_org)
        orgCyclingBar.pivot = 1
        orgCyclingBar.textClass = ".challenge-widget-bar-distance-value"
        orgCyclingBar.barClass = ".challenge-widget-org-distance-biking-bar"
        val orgCyclingAnimator = ValueAnimator.ofFloat(0f, distanceInUnit(organizationCycling))
        orgCyclingAnimator.addUpdateListener { animation -> orgCyclingBar.progress = animation.animatedValue as Float }
        orgCyclingAnimator.duration = 1000
        orgCyclingAnimator.interpolator = DecelerateInterpolator()
        animatorList.add(orgCyclingAnimator)
        companyContainer.addView(orgCyclingBar, createBarLayoutParams(context))

        // Replaces any previous list with the four animators in build order: user walking, user
        // cycling, organisation walking, organisation cycling.
        this.animators = animatorList
    }
}

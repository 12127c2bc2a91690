package com.zenrania.changers.view.challenge.widget

import android.widget.LinearLayout
import com.zenrania.changers.domain.model.profile.Profile
import com.zenrania.changers.domain.model.statistics.Challenge

/**
 * A challenge widget of the home screen that draws its own results (the bar widgets). It loads
 * like [BaseChallengeFragment]: the subclass names its layout and statistics period, and gets the
 * profile, the current challenge and the previous ones through [loadData].
 */
abstract class BaseChallengeWidgetFragment : BaseChallengeFragment() {

    protected abstract val statsType: Int
    protected abstract val layoutRes: Int

    /**
     * True once the host drives the enter/exit animations; until then the bars animate on their own.
     */
    protected var isLoaded = false

    override val layoutResId: Int
        get() = layoutRes

    override fun statisticsPeriod(): Int = statsType

    override fun onRankingsLoaded(profile: Profile, current: Challenge, previous: List<Challenge>) {
        loadData(profile, current, previous)
    }

    protected abstract fun loadData(profile: Profile, challenge: Challenge, previous: List<Challenge>)

    /**
     * Adds the link to all challenge results under a results list.
     */
    protected fun applyResultsLayout(layout: LinearLayout, showIcon: Boolean) {
        addResultsFooter(layout, showIcon)
    }

    open fun animateEnter(animate: Boolean) {
        isLoaded = true
    }

    open fun animateExit(animate: Boolean) {
    }
}

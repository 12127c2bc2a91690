/*
 * Shows results for the current challenge as bars, with the user's and the company's results
 * swapped by two radio buttons. loadData starts an asynchronous read of custom activity
 * categories. When that read completes and the fragment is resumed, the callback fills the header,
 * picks a bar strategy from the challenge type and binds both result layouts. It then shows a
 * warmup banner when the challenge is in that phase and starts the bar animation unless the data
 * was already loaded. Enter and exit animations are passed on to whichever strategy is current.
 */
package com.zenrania.changers.view.challenge.barwidget

import android.view.View

import androidx.lifecycle.lifecycleScope

import com.zenrania.changers.allianz.R
import com.zenrania.changers.data.couchbase.SequenceStoreImpl
import com.zenrania.changers.data.couchbase.SharedTimeStore
import com.zenrania.changers.domain.model.activity.CustomActivityCategory
import com.zenrania.changers.domain.model.profile.Profile
import com.zenrania.changers.domain.model.statistics.Challenge
import com.zenrania.changers.domain.model.statistics.ChallengePhase
import com.zenrania.changers.domain.usecase.customactivity.ReadCustomCategories
import com.zenrania.changers.shared.callback.FunctionReadCallback
import com.zenrania.commonclient.format.ChangersLogger

import kotlinx.android.synthetic.main.home_currentchallenge_fragment.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

/**
 * Fragment displaying results for the current challenge
 */
class CurrentChallengeFragment : BarWidgetFragmentBase() {

    protected open val logTag = "CurrentChallengeFragment"
    override val statsType = 1
    override val layoutRes = R.layout.home_currentchallenge_fragment
    protected lateinit var strategy: BarAnimationStrategy

    /**
     * Keeps exactly one results layout visible. If the company radio is not checked, the "me"
     * radio is forced on, so a view with neither radio checked shows the user's results.
     */
    private fun updateResultsVisibility() {
        val companyRadio = view_challenge_radio_company
        if (companyRadio.isChecked) {
            view_challenge_myResults.visibility = View.GONE
            view_challenge_companyResults.visibility = View.VISIBLE
        } else {
            view_challenge_radio_me.isChecked = true
            view_challenge_myResults.visibility = View.VISIBLE
            view_challenge_companyResults.visibility = View.GONE
        }
    }


    /**
     * Each of these helpers creates a new strategy with the shared translator and then reapplies
     * the visibility of the result layouts.
     */
    private fun useEmissionsStrategy() {
        strategy = ChallengeBarsBinder(translation)
        updateResultsVisibility()
    }

    private fun useDefaultStrategy() {
        strategy = ChallengeBarWidget(translation)
        updateResultsVisibility()
    }

    private fun usePointsStrategy() {
        strategy = PointsBarsRenderer(translation)
        updateResultsVisibility()
    }

    private fun useDistanceStrategy() {
        strategy = DistanceBarsRenderer(translation)
        updateResultsVisibility()
    }

    /**
     * Runs when the category read completes. It silently does nothing if the base class has no
     * challenge or no profile yet, and it waits until the fragment is resumed because it touches
     * views.
     */
    private val customCategories = FunctionReadCallback<List<CustomActivityCategory>> { categories ->
        val challenge = this.challenge ?: return@FunctionReadCallback
        val profile = this.profile ?: return@FunctionReadCallback

        lifecycleScope.launchWhenResumed {
            // apply header
            view_challenge_resultsHeader.challenge = challenge

            // The order decides the strategy: distance is checked before coins, and coins before a
            // trackable source. A challenge that is both distance and coins type therefore gets
            // distance bars, and anything else gets the default widget.
            if (challenge.isDistanceType) {
                // apply distance text and view
                useDistanceStrategy()
            } else if (challenge.isCoinsType) {
                // apply points text and view
                usePointsStrategy()
            } else if (challenge.hasTrackableSource()) {
                // apply CO2 text and view
                useEmissionsStrategy()
            } else {
                useDefaultStrategy()
            }

            // Both layouts are bound on every callback, although only one of them is visible at a
            // time.
            strategy.bindResults(
                    profile,
                    challenge,
                    categories,
                    myResults = view_challenge_myResults,
                    companyResults = view_challenge_companyResults
            )

            // show special text if the ChallengePhase is warmup
            if (challenge.stateId == ChallengePhase.WARMUP.code) {
                showWarmupText()
            }
            // Layouts are applied after binding so they include the bars just added. The animation
            // only starts while isLoaded, inherited from the base class, is false.
            applyResultsLayout(view_challenge_myResults, false)
            applyResultsLayout(view_challenge_companyResults, false)
            if (!isLoaded) {
                strategy.startAnimators(true)
            }
        }
    }

    private fun showWarmupText() {
        // The banner shows the day after endDate, so an end date on the last day of a month shows
        // the first day of the next month. Without an end date the banner gets an empty date.
        val lastDay = challenge?.endDate?.let {
            DateTime(challenge?.endDate)
                    .plusDays(1)
                    .toString(DateTimeFormat.forPattern("dd MMMM yyyy"))
        } ?: ""

        com.sydalio.android.Sydalio.setText(
                view_challenge_banner_warmup,
                translation.formatWithUnit(R.string.challenge_banner_warmup, lastDay)
        )
        view_challenge_banner_warmup.visibility = View.VISIBLE
    }

    /**
     * Only logs and starts the category read. The profile and challenge passed in are not used
     * beyond the log line, because the callback reads them from the base class.
     */
    override fun loadData(profile: Profile, challenge: Challenge, previous: List<Challenge>) {
        ChangersLogger.instance.logMessage(logTag, "isDistance? ${challenge.isDistanceType}. countEmissions? ${challenge.hasTrackableSource()}")

        ReadCustomCategories(
                customCategories,
                CoroutineScope(Dispatchers.IO),
                lifecycleScope,
                getCategoryCache(),
                SequenceStoreImpl,
                SharedTimeStore,
                true
        ).perform()
    }

    /**
     * This check is needed because strategy is only assigned once the category callback has run;
     * before that, enter and exit only reach the base class.
     */
    override fun animateEnter(animate: Boolean) {
        super.animateEnter(animate)
        if (::strategy.isInitialized) {
            strategy.prepareAnimators(animate)
        }
    }

    /**
     * On exit, when animate is true, the bars are reset to their start values and started again
     * 1000 ms later.
     */
    override fun animateExit(animate: Boolean) {
        super.animateExit(animate)
        if (::strategy.isInitialized) {
            strategy.startAnimatorsDelayed(animate)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

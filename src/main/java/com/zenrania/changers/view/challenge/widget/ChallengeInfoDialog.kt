/*
 * Shows the user's current challenge in a dialog fragment: its date range, which activities count
 * toward ranking, and a description that appears only for distance challenges. onCreate fetches
 * one challenge through ReadChallenges, using an IO scope for the background work and the
 * lifecycle scope for the foreground. The result reaches challengeObserver, which caches the first
 * challenge flagged current and renders it. showChallengeInfo builds HTML strings from translated
 * resources and the challenge's source transaction types, and ValueFormatter.parseHtml parses them
 * before they are set on the views. onStart renders the cached challenge again, so a result that
 * has already arrived is shown each time the dialog starts.
 */
package com.zenrania.changers.view.challenge.widget

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import com.zenrania.changers.allianz.R
import com.zenrania.changers.data.couchbase.SequenceStoreImpl
import com.zenrania.changers.data.couchbase.SharedTimeStore
import com.zenrania.changers.data.repository.statistics.ChallengeRepository
import com.zenrania.changers.domain.model.statistics.Challenge
import com.zenrania.changers.domain.model.statistics.ChallengeType
import com.zenrania.changers.domain.model.tracking.TransactionType
import com.zenrania.changers.domain.usecase.statistics.ReadChallenges
import com.zenrania.changers.shared.callback.FunctionReadCallback
import com.zenrania.changers.view.shared.CategoryResources
import com.zenrania.changers.view.shared.RepositoryProvider
import com.zenrania.commonclient.base.TranslatedView
import com.zenrania.commonclient.format.ValueFormatter
import kotlinx.android.synthetic.main.dialog_challengeinfo.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

class ChallengeInfoDialog : TranslatedView() {
    /**
     * Last challenge marked current. onStart reads it to redraw, and showChallengeInfo reads it
     * for the organisation's custom activity categories.
     */
    private var currentChallenge: Challenge? = null
    /**
     * Assigned in onCreate before loadChallenges uses it; any earlier access throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var repo: ChallengeRepository

    private  val challengeObserver = FunctionReadCallback<List<Challenge>> { challenges ->
        challenges.firstOrNull { it.current == true }?.let {
            currentChallenge = it
            showChallengeInfo(it)
        }

    }

    private fun showChallengeInfo(current: Challenge) {
        // Results can arrive from a coroutine after the fragment is detached or while its activity
        // is closing. The views are written only while the fragment is added and the activity is
        // absent or not finishing.
        if (isAdded) {
            val activity = activity
            if (activity == null || !activity.isFinishing) {
                // The duration line is set only when both dates are present; if either is missing,
                // the previous text stays. Both dates are formatted with Joda's locale-dependent
                // medium date style.
                current.startDate?.let { start ->
                    current.endDate?.let { end ->
                        dialog_challengeinfo_currentDuration.setText(
                            ValueFormatter.parseHtml(
                                translation.formatWithUnit(
                                    R.string.challenge_info_current_challenge,
                                    (DateTime(start)).toString(DateTimeFormat.mediumDate()),
                                    (DateTime(end)).toString(DateTimeFormat.mediumDate())
                                )
                            )
                        )
                    }
                }

                // Both lists come from challengeSources, so a type counts as eligible exactly when
                // it is in that list. A null list makes both lists empty.
                val trackingEnabledCategories =
                    current.challengeSources ?: listOf<TransactionType>()
                val pointsEligibleCategories = current.challengeSources ?: listOf()

                dialog_challengeinfo_currentActivities.setText(
                    when (current.type) {
                        // Distance challenges show one of three fixed phrases, checked in order:
                        // walking plus cycling, then cycling alone, else walking. For example,
                        // sources [ACTIVITY_CYCLING] give the cycling phrase, and an empty list
                        // falls through to walking.
                        ChallengeType.DISTANCE.code -> {
                            ValueFormatter.parseHtml(
                                translation.formatWithUnit(
                                    R.string.challenge_widget_what_matters_for_ranking,
                                    translation.formatSingle(
                                        when {
                                            trackingEnabledCategories.contains(
                                                TransactionType.ACTIVITY_WALKING
                                            ) &&
                                                    trackingEnabledCategories.contains(
                                                        TransactionType.ACTIVITY_CYCLING
                                                    ) ->
                                                R.string.walking_and_cycling
                                            trackingEnabledCategories.contains(
                                                TransactionType.ACTIVITY_CYCLING
                                            ) -> R.string.cycling
                                            else -> R.string.walking
                                        }
                                    )
                                )
                            )
                        }
                        ChallengeType.COINS.code -> {

                            // Items follow the declaration order of TransactionType, not the order
                            // of challengeSources. A type gives no item if it has no activity
                            // resources or if its translated name is blank.
                            val what = StringBuilder()
                            TransactionType.values()
                                .filter {
                                    trackingEnabledCategories.contains(
                                        it
                                    ) || pointsEligibleCategories.contains(it)
                                }
                                .mapNotNull {
                                    CategoryResources.activityResourcesFor(
                                        it
                                    )
                                }
                                .map { translation.formatSingle(it.nameOfTrack) }
                                .filterNot { it.isBlank() }
                                .map { "<li> &nbsp; $it</li>" }
                                .forEach { what.append(it) }
                            if(pointsEligibleCategories.contains(TransactionType.CUSTOM_ACTIVITY)) {
                                // Custom categories are read from the cached currentChallenge, not
                                // from the parameter. Each non-blank category name becomes its own
                                // list item, and a missing organisation adds nothing.
                                currentChallenge?.organisation?.customActivityCategories.orEmpty().map { it.category?.name }
                                    .filterNot { it.isNullOrBlank() }
                                    .map { "<li> &nbsp; ${it}</li>" }
                                    .forEach { what.append(it) }
                            }

                            // Referral rewards have no activity entry, so they are added as a
                            // separate translated item after the activity items.
                            if (pointsEligibleCategories.contains(TransactionType.USER_REFERRAL)) {
                                with(what) {
                                    append("<li> &nbsp; ")
                                    append(translation.formatSingle(R.string.challenge_info_user_referral))
                                    append("</li>")
                                }
                            }

                            // trimMargin strips the indentation and the '|' from each line. For
                            // example, one walking item gives "<ul>\n  <li> &nbsp;
                            // Walking</li>\n</ul>".
                            ValueFormatter.parseHtml(
                                translation.formatWithUnit(
                                    R.string.challenge_widget_what_matters_for_ranking_coins,
                                    translation.formatSingle(R.string.coin_name_plural_no_quantity),
                                    "<ul>\n                        |  $what\n                        |</ul>".trimMargin()
                                )
                            )
                        }
                        else -> {
                            // Every type other than distance and coins, CO2 among them, uses the
                            // same activity list as the coins branch plus the extra items below.
                            val what = StringBuilder()
                            TransactionType.values()
                                .filter {
                                    trackingEnabledCategories.contains(
                                        it
                                    ) || pointsEligibleCategories.contains(it)
                                }
                                .mapNotNull {
                                    CategoryResources.activityResourcesFor(
                                        it
                                    )
                                }
                                .map { translation.formatSingle(it.nameOfTrack) }
                                .filterNot { it.isBlank() }
                                .map { "<li> &nbsp; $it</li>" }
                                .forEach { what.append(it) }
                            if (pointsEligibleCategories.contains(TransactionType.TREE_PLANTED)) {
                                with(what) {
                                    append("<li> &nbsp; ")
                                    append(translation.formatSingle(R.string.challenge_info_co2_trees))
                                    append("</li>")
                                }
                            }
                            // Voucher and lottery purchases share one item, so a challenge with
                            // both still lists it only once.
                            if (pointsEligibleCategories.contains(TransactionType.VOUCHER_PURCHASED) || pointsEligibleCategories.contains(
                                    TransactionType.LOTTERY_PURCHASED
                                )
                            ) {
                                with(what) {
                                    append("<li> &nbsp; ")
                                    append(translation.formatSingle(R.string.challenge_info_co2_vouchers))
                                    append("</li>")
                                }
                            }
                            if(pointsEligibleCategories.contains(TransactionType.CUSTOM_ACTIVITY)) {
                                currentChallenge?.organisation?.customActivityCategories.orEmpty().map { it.category?.name }
                                    .filterNot { it.isNullOrBlank() }
                                    .map { "<li> &nbsp; ${it}</li>" }
                                    .forEach { what.append(it) }
                            }

                            // Unlike the coins string, this resource takes only the list and no
                            // coin name.
                            ValueFormatter.parseHtml(
                                translation.formatWithUnit(
                                    R.string.challenge_widget_what_matters_for_ranking_co2,
                                    "<ul>\n                        |  $what\n                        |</ul>".trimMargin()
                                )
                            )
                        }
                    }
                )
                // The description text set in onViewCreated is shown only for distance challenges.
                // GONE also removes the space it takes in the layout.
                dialog_challengeinfo_description.apply {
                    visibility = if (current.type == ChallengeType.DISTANCE.code) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                }
                (view)?.requestLayout()
            }
        }
    }

    private fun loadChallenges() {
        // A new IO scope is created on each call and is not tied to the fragment; only
        // lifecycleScope is cancelled with the fragment's lifecycle.
        val backgroundScope = CoroutineScope(Dispatchers.IO)
        val foreGroundScope = lifecycleScope
        // Requests one item from the first page without forcing a refresh.
        ReadChallenges(
            challengeObserver, backgroundScope, foreGroundScope, repo, SharedTimeStore,
            SequenceStoreImpl,
            forceRefresh = false,
            fromPage = 1,
            limit = 1
        ).perform()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        repo = RepositoryProvider.instance.provideGroupStatsRepository()
        // Loading starts here, before onCreateView, so the first result may come in before or
        // after the views exist. onStart later redraws from the cached challenge.
        loadChallenges()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The view is not attached to the container, because the fragment framework adds the
        // returned view itself.
        val view = inflater.inflate(R.layout.dialog_challengeinfo, container, false)
        return view

    }

    override fun onStart() {
        super.onStart()
        // Redraws the cached challenge each time the dialog starts, so a challenge received
        // earlier is shown without loading again.
        this.currentChallenge?.let {
            this.showChallengeInfo(it)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Fixed description text; showChallengeInfo decides its visibility later, based on the
        // challenge type.
        dialog_challengeinfo_description.setText(translation.formatSingle(R.string.challenge_widget_description))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}

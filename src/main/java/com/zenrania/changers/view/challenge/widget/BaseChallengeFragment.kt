/*
 * Shows a challenge card with the user's current challenge standings. A challenge read is started
 * in onStart, and the profile arrives from the activity-scoped ProfileViewModel. The read callback
 * and the profile observer each store their part in shared fields. Each calls loadRankings only
 * once the profile, the current challenge and the previous-challenge list are all non-null, so
 * whichever arrives last triggers the load. loadRankings builds the ranking rows on
 * Dispatchers.IO, posts them to the views once the fragment is resumed, and hands the data to
 * subclasses through onRankingsLoaded. Header and radio clicks toggle the expanded section, switch
 * tabs and reload the rankings.
 */
package com.zenrania.changers.view.challenge.widget

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.annotation.LayoutRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.sydalio.android.Sydalio
import com.zenrania.changers.allianz.R
import com.zenrania.changers.data.couchbase.SequenceStoreImpl
import com.zenrania.changers.data.couchbase.SharedTimeStore
import com.zenrania.changers.data.viewmodel.ProfileViewModel
import com.zenrania.changers.domain.model.profile.Profile
import com.zenrania.changers.domain.model.shared.Distance
import com.zenrania.changers.domain.model.shared.Weight
import com.zenrania.changers.domain.model.statistics.Challenge
import com.zenrania.changers.domain.model.statistics.ChallengeType
import com.zenrania.changers.domain.model.statistics.Competitor
import com.zenrania.changers.domain.usecase.ReadEntity
import com.zenrania.changers.domain.usecase.statistics.ReadChallenges
import com.zenrania.changers.view.challenge.ChallengeResultsActivity
import com.zenrania.changers.view.challenge.ChallengeSettingsActivity
import com.zenrania.changers.view.challenge.LeaderboardType
import com.zenrania.commonclient.format.ChangersLogger
import com.zenrania.commonclient.format.ValueFormatter
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.min
import kotlinx.android.synthetic.main.home_challenge_fragment.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers

/**
 * Subclasses supply statisticsPeriod and onRankingsLoaded, and may replace the layout, the footer
 * and the expand/collapse behaviour.
 */
abstract class BaseChallengeFragment : InjectableChallengeFragment() {

    protected companion object {}

    /**
     * onCreateView inflates this layout, so an override must still contain every view id the
     * synthetic accessors here use.
     */
    @LayoutRes
    protected open val layoutResId: Int = R.layout.home_challenge_fragment

    /**
     * Set in onAttach only when the host activity implements ChallengeActions; otherwise it stays
     * null and the ranking and picture clicks do nothing.
     */
    private var actions: ChallengeActions? = null

    protected var profile: Profile? = null
    protected var challenge: Challenge? = null
    /**
     * Stays null until the first read result; an empty list still counts as present and allows
     * loading.
     */
    private var previousChallenges: List<Challenge>? = null
    /**
     * 0 for the "me" tab and 1 for the company tab, written by the radio click listeners in
     * refreshRadioLabels.
     */
    protected var selectedTab = 0

    /**
     * Starts true to match the collapseRankings(false) call in onViewCreated; only toggleExpanded
     * flips it.
     */
    private var collapsed: Boolean = true
    /**
     * Guards onStart so the challenge read runs once per instance unless onError resets it.
     */
    private val started = AtomicBoolean(false)

    private val profileViewModel by activityViewModels<ProfileViewModel>()

    private val readCallback = object : ReadEntity.ReadCallback<List<Challenge>> {

        // A cached result is handled like a fresh one, so a later onSuccess can trigger a second
        // loadRankings with newer data.
        override fun onCached(cachedVersion: List<Challenge>) {
            super.onCached(cachedVersion)
            handleChallenges(cachedVersion)
        }

        override fun onError(throwable: Throwable) {
            // Lets the next onStart run the read again.
            started.set(false)
        }

        override fun onSuccess(entity: List<Challenge>) {
            handleChallenges(entity)
        }

        // On failure with cached data, the cached list is used and started is not reset, so no
        // retry happens on the next onStart.
        override fun onErrorWithCached(
            throwable: Throwable,
            cachedVersion: List<Challenge>
        ) {
            handleChallenges(cachedVersion)
        }

        // The first item with current == true becomes the challenge; a null flag counts as false.
        // Example: five challenges with one current leave four others, which are sorted newest end
        // date first, and the first two are kept. With no current item, challenge becomes null and
        // nothing loads.
        private fun handleChallenges(list: List<Challenge>) {
            ChangersLogger.logMessage(this@BaseChallengeFragment::class.simpleName, "GOT PREVIOUS $list")
            challenge = list.find { it.current ?: false }
            previousChallenges = list.filter { !(it.current ?: false) }
                .sortedWith(ChallengeComparator())
                .let { if (it.isEmpty()) emptyList() else it.subList(0, min(2, it.size)) }
            // The mutable fields are copied into locals so the null checks below smart-cast, and
            // the checked values are the ones passed on.
            val p = profile
            val c = challenge
            val prevList = previousChallenges

            ChangersLogger.logMessage(this@BaseChallengeFragment::class.simpleName, "FIRST TWO PREVIOUS $prevList")
            ChangersLogger.logMessage(
                BaseChallengeFragment::class.simpleName,
                """
                        PREVIOUS CHALLENGES CALLBACK:
                        profile? $profile
                        previous? $prevList
                        current? $challenge 
                    """.trimIndent())

            if (c != null && prevList != null && p != null)
                loadRankings(p, c, prevList)
        }
    }

    private fun observeProfile() {
        // Bound to viewLifecycleOwner, so this must run after the view exists and stops when the
        // view is destroyed; it is called from onViewCreated.
        profileViewModel.getProfile().observe(viewLifecycleOwner, object : Observer<Profile?> {
            override fun onChanged(t: Profile?) {
                profile = t
                // Labels and radio listeners are set again on every profile emission, replacing
                // the earlier listeners.
                refreshRadioLabels()
                ChangersLogger.logMessage(
                    BaseChallengeFragment::class.simpleName,
                    """
                        PROFILE CALLBACK:
                        profile? $profile
                        previous? $previousChallenges
                        current? $challenge 
                """.trimIndent())
                val c = challenge
                val prevList = previousChallenges
                val p = profile
                if (c != null && prevList != null && p != null) {
                    loadRankings(p, c, prevList)
                }
            }

        })
    }

    private fun onRankingClick(item: RankingData) {
        // Clicks are ignored while detached; leaderboard types other than the two handled here do
        // nothing.
        context?.let {
            when (item.type) {
                LeaderboardType.USER_IN_ORGANISATION -> {
                    actions?.openOrganisationResults()
                }
                LeaderboardType.TEAM_IN_TEAM_TYPE -> {
                    // For team rows, rankId holds the team type's id, as set in collectRankings.
                    actions?.openTeamResults(item.rankId)
                }
                else -> {}
            }
        }
    }

    private fun onUserPictureClick() {
        val p = profile
        if (p != null) {
            actions?.loadChallenges(p)
        }
    }

    private fun onSettingsIconClick() {
        context?.let {
            it.startActivity(ChallengeSettingsActivity.createIntent(it))
        }
    }

    /**
     * The user's own row is always first, even when the challenge has no "me" competitor; missing
     * values then become zeros. Then one row is added for each team type that has a team
     * containing the user. Example: three team types where the user belongs to teams in two gives
     * three rows. A null profile or challenge yields an empty list.
     */
    private fun collectRankings(profile: Profile?, challenge: Challenge?): List<RankingData> {
        return if (profile != null && challenge != null) {
            ArrayList<RankingData>().apply {
                val competitor: Competitor? = challenge.leaderboards?.users?.me
                add(
                    RankingData(
                        name = profile.user.firstname ?: "",
                        rank = competitor?.position ?: 0,
                        distance = competitor?.meters ?: Distance(0.0),
                        co2Balance = competitor?.co2Balance ?: Weight(0.0),
                        total = competitor?.total ?: 0,
                        type = LeaderboardType.USER_IN_ORGANISATION,
                        rankId = 0L,
                        challengeType = ChallengeType.findByCode(challenge.type),
                        recoinsEarned = competitor?.recoinsEarned?.toFloat() ?: 0f
                    )
                )

                addAll(
                    challenge.leaderboards?.teamTypes?.mapNotNull {
                        // Only the first team whose users include "me" is used; team types without
                        // such a team are dropped by mapNotNull.
                        val myTeam = it.teams?.find { team -> team.users?.me != null }
                        myTeam?.run {
                            RankingData(
                                name = name ?: "",
                                rank = position ?: 0,
                                distance = meters ?: Distance.fromKilometers(0.0),
                                co2Balance = co2Balance ?: Weight.fromKg(0.0),
                                total = total ?: 0,
                                type = LeaderboardType.TEAM_IN_TEAM_TYPE,
                                rankId = it.id ?: 0L,
                                challengeType = ChallengeType.findByCode(challenge.type),
                                recoinsEarned = recoinsEarned?.toFloat() ?: 0f
                            )
                        }
                    } ?: emptyList()
                )
            }
        } else {
            emptyList()
        }
    }

    private fun setRankingsListeners() {
        view_challenge_rankings.setUserPictureClickListener { onUserPictureClick() }
        view_challenge_rankings.setRankingClickListener { onRankingClick(it) }
    }

    private fun refreshRadioLabels() {
        // Skipped when the fragment is not added, because translation lookups and view access need
        // an attached fragment.
        if (isAdded) {
            Sydalio.setText(view_challenge_radio_me, translation.formatSingle(R.string.me))
            view_challenge_radio_me.setOnClickListener {
                // The two radios are kept exclusive by hand: each click unchecks the other, sets
                // selectedTab, swaps which results container is visible, and reloads.
                view_challenge_radio_company.isChecked = false
                selectedTab = 0
                view_challenge_myResults.visibility = View.VISIBLE
                view_challenge_companyResults.visibility = View.GONE
                reloadRankings()
            }
            Sydalio.setText(view_challenge_radio_company, translation.formatSingle(R.string.company))
            view_challenge_radio_company.setOnClickListener {
                view_challenge_radio_me.isChecked = false
                selectedTab = 1
                view_challenge_myResults.visibility = View.GONE
                view_challenge_companyResults.visibility = View.VISIBLE
                reloadRankings()
            }
        }
    }

    private fun setUserPictureFor(path: String) {
        view_challenge_rankings.userPicture = path
    }

    protected open fun addResultsFooter(layout: LinearLayout, showIcon: Boolean) {
        context?.let {
            // Inflated with attachToRoot false and then added explicitly at the end of the given
            // layout.
            val footer = LayoutInflater.from(it)
                .inflate(R.layout.home_challenge_footer_view, layout, false)
            val footerText = footer.findViewById<AppCompatTextView>(R.id.view_challengeResultsFooter_link)
            Sydalio.setText(footerText, ValueFormatter.parseHtml(translation.formatSingle(R.string.see_all_challenge_results)))
            // Without the icon, all compound drawables of the link text are cleared.
            if (!showIcon)
                footerText.setCompoundDrawables(null, null, null, null)

            footer.setOnClickListener {
                activity?.let { activity ->
                    activity.startActivity(
                        ChallengeResultsActivity.createIntent(activity)
                    )
                }
            }
            layout.addView(footer)
        }
    }

    protected open fun toggleExpanded() {
        // The old state chooses the animation; the field is flipped only after expand or collapse
        // has run.
        val collapsed = collapsed
        if (collapsed) {
            expandRankings(true)
        } else {
            collapseRankings(true)
        }
        this.collapsed = !collapsed
    }

    protected val isCollapsed: Boolean
        get() = collapsed

    protected fun bindSavingsLabel() {
        // The label is absent from some layouts, so the ?.let skips binding when the view is not
        // found.
        view_challenge_co2SavingsLabel?.let {
            Sydalio.setText(it, translation.formatSingle(R.string.overview_savings_label))
        }
    }

    protected open fun loadRankings(
        profile: Profile,
        challenge: Challenge,
        previous: List<Challenge>
    ){

        // Rankings are built off the main thread on the dispatcher from Dispatchers.IO.
        GlobalScope.launch(Dispatchers.IO) {
            val rankings = collectRankings(profile, challenge)
            lifecycleScope.launchWhenResumed {
                // Falls back to DISTANCE when the challenge type code matches no ChallengeType.
                // The title uses the challenge name, then the organisation name, then an empty
                // string.
                showRankings(rankings, ChallengeType.findByCode(challenge.type) ?: ChallengeType.DISTANCE)
                setUserPictureFor(path = profile.user.image ?: "")
                setChallengeTitle(challenge.name ?: profile.organisation.name ?: "")
                hideProgress()
            }
        }
        // Runs right away on the calling thread, usually before the rankings above are shown.
        onRankingsLoaded(profile, challenge, previous)
    }

    protected abstract fun statisticsPeriod(): Int
    /**
     * Called on every successful loadRankings, which can be several times per screen: cached
     * result, fresh result, profile change or tab switch.
     */
    protected abstract fun onRankingsLoaded(profile: Profile, current: Challenge, previous: List<Challenge>)

    protected fun setChallengeTitle(title: String) {
        Sydalio.setText(view_challenge_title, title)
    }

    /**
     * Does nothing until the profile, the current challenge and the previous list have all
     * arrived.
     */
    protected fun reloadRankings() {
        val c = challenge
        val p = profile
        val prevList = previousChallenges
        if (c != null && p != null && prevList != null)
            loadRankings(p, c, prevList)
    }

    fun hideProgress() {
        context?.let {
            view_challenge_progress_bar_layout.visibility = View.GONE
        }
    }

    protected fun showRankings(rankings: List<RankingData>, challengeType: ChallengeType) {
        // The type is set before the rows so the rankings view has the right type when it receives
        // them.
        view_challenge_rankings.challengeType = challengeType
        view_challenge_rankings.rankings = rankings
    }

    protected fun setUpHeader(rootView: View) {
        Sydalio.setText(rootView.findViewById<AppCompatTextView>(R.id.view_challenge_header_rank), translation.formatSingle(R.string.rank))
        Sydalio.setText(rootView.findViewById<AppCompatTextView>(R.id.view_challenge_header_team), translation.formatSingle(R.string.team))
        view_challenge_expand?.run {
            setOnClickListener {
                // Clicks during a running transition are ignored, so collapsed cannot fall out of
                // step with what is shown.
                if (!isTransitioning) {
                    toggleExpanded()
                }
            }
        }
        view_challenge_icon?.setOnClickListener {
            onSettingsIconClick()
        }
    }

    /**
     * Rotates the arrow back to 0°, hides the expanded section and reports the change to listener;
     * nothing happens while detached.
     */
    open fun collapseRankings(animate: Boolean) {
        context?.let {
            view_challenge_expand.animate().rotation(0f)
            view_challenge_expanded_layout.visibility = View.GONE
            if (animate) {
                animateBoundsChange()
            }
            listener.onCollapse(this)
        }
    }

    open fun expandRankings(animate: Boolean) {
        context?.let {
            // The 180° rotation flips the arrow; collapseRankings turns it back to 0°.
            view_challenge_expand.animate().rotation(180f)
            view_challenge_expanded_layout.visibility = View.VISIBLE
            if (animate) {
                animateBoundsChange()
            }
            listener.onExpand(this)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        actions = activity as? ChallengeActions
    }

    /**
     * Inflates with an inflater built from the fragment's context rather than the one passed in;
     * the view is not attached to the container.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? =
        LayoutInflater.from(context).inflate(layoutResId, container, false)


    override fun onStart() {
        super.onStart()

        // The read starts on the first onStart of this instance, or the next one after a failed
        // read. Later starts return here and rely on the profile observer and the radio switches
        // to refresh.
        if (started.getAndSet(true))
            return
        val current = challenge
        ReadChallenges(
            readCallback,
            CoroutineScope(Dispatchers.IO),
            lifecycleScope,
            repository,
            SequenceStoreImpl,
            SharedTimeStore,
            forceRefresh = true,
            fromPage = 1,
            limit = 1
        ).perform()
        ChangersLogger.logMessage(BaseChallengeFragment::class.simpleName, "profile: $profile")
        ChangersLogger.logMessage(BaseChallengeFragment::class.simpleName, "current: $current")
        val prevList = previousChallenges
        val p = profile
        if (current != null && prevList != null && p != null)
            loadRankings(p, current, prevList)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setUpHeader(view)
        bindSavingsLabel()
        setRankingsListeners()
        // Collapsed without animation so the first state matches collapsed = true. The profile
        // observer is registered last, after headers and listeners exist.
        collapseRankings(false)
        observeProfile()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The host activity implements this to receive navigation requests from the card.
     */
    interface ChallengeActions {
        fun loadChallenges(profile: Profile)
        fun openTeamResults(teamId: Long)
        fun openOrganisationResults()
    }



    // Newest end date first
    private class ChallengeComparator : Comparator<Challenge> {

        /**
         * Arguments are swapped into compareValues to give descending order; compareValues ranks
         * null lowest, so challenges with a null endDate sort last.
         */
        override fun compare(prev: Challenge, current: Challenge): Int {
            return compareValues(current.endDate, prev.endDate)
        }
    }
}

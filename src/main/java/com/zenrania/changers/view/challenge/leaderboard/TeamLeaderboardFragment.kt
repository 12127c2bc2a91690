/*
 * Shows the ranking of one team within a challenge, on top of LeaderboardDetailFragmentHiltBase,
 * which drives paging and calls the fetch and ready hooks. The team id comes from the arguments
 * bundle written by create and is read back in onCreate. The team's statistics are looked up
 * lazily from the challenge leaderboards by that id, and they supply the title, item count and
 * initial page. Each request runs ReadUserInTeamLeaderboard on an IO scope, with lifecycleScope as
 * the main thread. Its callbacks hand results to the base class only while the fragment is
 * resumed. onCreate must set teamId before any fetch or lookup, since those use teamId!!.
 */
package com.zenrania.changers.view.challenge.leaderboard

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import com.zenrania.changers.errors.ErrorReporter
import com.zenrania.changers.data.repository.statistics.LeaderboardRepository
import com.zenrania.changers.data.web.errorhandling.ErrorInfo
import com.zenrania.changers.domain.model.profile.Profile
import com.zenrania.changers.domain.model.shared.Distance
import com.zenrania.changers.domain.model.shared.Weight
import com.zenrania.changers.domain.model.statistics.Challenge
import com.zenrania.changers.domain.model.statistics.Competitor
import com.zenrania.changers.domain.model.statistics.TeamStatistics
import com.zenrania.changers.domain.usecase.statistics.ReadUserInTeamLeaderboard
import com.zenrania.changers.domain.usecase.statistics.ReadUserInTeamLeaderboard.TeamLeaderboardCallback
import com.zenrania.changers.view.community.AboutUserFragment
import com.zenrania.changers.view.shared.RepositoryProvider
import kotlinx.coroutines.launch
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Dispatchers

class TeamLeaderboardFragment : LeaderboardDetailFragmentHiltBase() {

    companion object {
        private val teamIdKey = "team_id"

        /**
         * Puts the id in the arguments bundle rather than a field, so it survives fragment
         * recreation; onCreate reads it back under the same key.
         */
        fun create(teamId: Long): TeamLeaderboardFragment {
            val fragment = TeamLeaderboardFragment()
            val args = Bundle()
            args.putLong(TeamLeaderboardFragment.teamIdKey, teamId)
            fragment.arguments = args
            return fragment
        }
    }

    private var teamId: Long? = null

    /**
     * The repository is fetched from RepositoryProvider on first use and cached. RepositoryFactory
     * is a function object, so lazy can take it directly.
     */
    private val repositoryHolder = lazy(RepositoryFactory)
    private object RepositoryFactory : () -> LeaderboardRepository {
        override fun invoke(): LeaderboardRepository {
            return RepositoryProvider.instance.provideGroupTeamsRepository()
        }
    }
    private val leaderboardRepository: LeaderboardRepository by repositoryHolder

    // Team with the given id
    private val teamStatisticsHolder = lazy {
        // Throws if this lazy value is first read before onCreate sets teamId. The result is
        // cached, so a team that is not found on the first read stays null for the fragment's
        // lifetime.
        val id = teamId!!
        // Finds the team type that holds a team with this id, then returns that team.
        challenge
            ?.leaderboards
            ?.teamTypes
            ?.find { it.teams?.any { team -> team.id == id } == true }
            ?.teams
            ?.firstOrNull { it.id == id }
    }

    private val teamStatistics: TeamStatistics? by teamStatisticsHolder

    /**
     * The list focuses on the signed-in profile's own user.
     */
    override fun getFocusedUserId(): Long? {
        return profile?.user?.id
    }

    /**
     * Results go through PageCallback, which appends them after the current items. A challenge
     * without an id produces an error message and no request.
     */
    override fun fetchNextPage(challenge: Challenge, page: Int) {
        val challengeId = challenge.id
        if (challengeId != null) {
            ReadUserInTeamLeaderboard(
                callback = PageCallback(page),
                executor = CoroutineScope(Dispatchers.IO),
                mainThread = lifecycleScope,
                repo = leaderboardRepository,
                challengeId = challengeId,
                teamId = teamId!!,
                page = page,
                limit = pageSize
            ).perform()
        } else {
            ErrorReporter.showError(ErrorInfo("Unknown Challenge", "id == null"))
        }
    }

    /**
     * Same request as fetchNextPage, but ReloadCallback inserts the page before the existing
     * items.
     */
    override fun fetchPreviousPage(challenge: Challenge, page: Int) {
        val challengeId = challenge.id
        if (challengeId != null) {
            ReadUserInTeamLeaderboard(
                callback = ReloadCallback(page),
                executor = CoroutineScope(Dispatchers.IO),
                mainThread = lifecycleScope,
                repo = leaderboardRepository,
                challengeId = challengeId,
                teamId = teamId!!,
                page = page,
                limit = pageSize
            ).perform()
        } else {
            ErrorReporter.showError(ErrorInfo("Unknown Challenge", "id == null"))
        }
    }

    /**
     * Loads the first page shown. A currentPage of 0 is sent as page 1.
     */
    override fun onProfileChallengeReady(profile: Profile, challenge: Challenge) {
        val challengeId = challenge.id
        if (challengeId != null) {
            ReadUserInTeamLeaderboard(
                object : TeamLeaderboardCallback {
                    override fun onSuccess(result: List<Competitor>) {
                        GlobalScope.launch(Dispatchers.IO) {
                            val competitors = result.toMutableList()
                            val user = challenge.leaderboards?.users?.me
                            // With no own entry in the challenge leaderboards, a zero-stat
                            // placeholder for the user is added at the end. For example, if
                            // getItemCount() is 20, the placeholder gets position 21 and total 20.
                            if (user == null) {
                                competitors.add(
                                    Competitor(
                                        id = profile.user.id,
                                        firstname = profile.user.firstname ?: "",
                                        image = profile.user.image ?: "",
                                        meters = Distance(0.0),
                                        co2Avoided = Weight(0.0),
                                        co2Emissions = Weight(0.0),
                                        co2Balance = Weight(0.0),
                                        visible = profile.user.visible ?: true,
                                        position = getItemCount() + 1,
                                        total = getItemCount(),
                                    )
                                )
                            }
                            // Defers handing the list to the base class until the fragment is
                            // resumed, so items are not delivered to a view that is not active.
                            lifecycleScope.launchWhenResumed {
                                onItemsLoaded(competitors)
                            }
                        }
                    }

                    override fun onError(error: Throwable) {
                        ErrorReporter.handleThrowable(error)
                    }
                },
                CoroutineScope(Dispatchers.IO),
                lifecycleScope,
                leaderboardRepository,
                challengeId,
                teamId!!,
                page = if (currentPage == 0) 1 else currentPage,
                limit = pageSize
            ).perform()
        } else {
            ErrorReporter.showError(ErrorInfo("Unknown Challenge", "id == null"))
        }
    }

    override fun getInitialPage(): Int {
        // Starts at the user's own position in the team, or 0 if the team or the user's entry is
        // unknown.
        return teamStatistics?.users?.me?.position ?: 0
    }

    override fun getTitle(): String {
        return teamStatistics?.name ?: ""
    }

    /**
     * Prefers the total on the user's own entry and falls back to the total on the first top
     * entry. With neither entry, the count is 0.
     */
    override fun getItemCount(): Int {
        val me = teamStatistics?.users?.me
        return (if (me != null) {
            me.total
        } else {
            teamStatistics?.users?.top?.firstOrNull()?.total
        }) ?: 0
    }

    /**
     * Tapping a competitor opens AboutUserFragment as a dialog in the child fragment manager,
     * tagged with its class name.
     */
    override fun getItemStyle(): LeaderboardAdapter.CompetitorClickListener {
        return object : LeaderboardAdapter.CompetitorClickListener {
            override fun onCompetitorClick(item: Competitor) {
                val dialog = AboutUserFragment.newInstance(item)
                dialog.show(
                    childFragmentManager,
                    AboutUserFragment::class.simpleName
                )
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            // Bundle.getLong returns 0 when the key is absent. If there are no arguments at all,
            // teamId stays null.
            teamId = it.getLong(teamIdKey)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Keeps the requested page number so appendNextPage knows which page the results belong to.
     */
    inner class PageCallback(private val page: Int) : TeamLeaderboardCallback {
        override fun onSuccess(result: List<Competitor>) {
            GlobalScope.launch(Dispatchers.IO) {
                lifecycleScope.launchWhenResumed {
                    appendNextPage(result, page)
                }
            }
        }

        /**
         * Errors are only reported; no retry is made and the list is left unchanged.
         */
        override fun onError(error: Throwable) {
            ErrorReporter.handleThrowable(error)
        }
    }

    /**
     * Counterpart of PageCallback for earlier pages; results are passed to prependPreviousPage
     * with their page number.
     */
    inner class ReloadCallback(private val page: Int) : TeamLeaderboardCallback {
        override fun onSuccess(result: List<Competitor>) {
            GlobalScope.launch(Dispatchers.IO) {
                lifecycleScope.launchWhenResumed {
                    prependPreviousPage(result, page)
                }
            }
        }

        override fun onError(error: Throwable) {
            ErrorReporter.handleThrowable(error)
        }
    }

}

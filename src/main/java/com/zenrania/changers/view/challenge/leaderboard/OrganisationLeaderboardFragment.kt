/*
 * Shows a paged challenge leaderboard for the signed-in user's organisation, filling in the hooks
 * that LeaderboardFragmentHiltBase calls for the first load, the next page and the previous page.
 * Each hook builds a ReadUserInChallengeLeaderboard with a callback, the shared repository, the
 * challenge id as a Long, a page number and pageSize, then calls perform(). A successful result is
 * passed back to the base through onItemsLoaded, appendNextPage or prependPreviousPage, always
 * wrapped in launchWhenResumed so the list is only touched while the fragment is resumed. A
 * challenge without an id shows an "Unknown Challenge" error and nothing is fetched.
 */
package com.zenrania.changers.view.challenge.leaderboard

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import com.zenrania.changers.allianz.R
import com.zenrania.changers.domain.model.profile.Profile
import com.zenrania.changers.domain.model.shared.Distance
import com.zenrania.changers.domain.model.shared.Weight
import com.zenrania.changers.domain.model.statistics.Challenge
import com.zenrania.changers.domain.model.statistics.Competitor
import com.zenrania.changers.domain.model.statistics.PrivacySettings
import com.zenrania.changers.domain.usecase.statistics.ReadUserInChallengeLeaderboard
import com.zenrania.changers.data.web.errorhandling.ErrorInfo
import com.zenrania.changers.errors.ErrorReporter
import com.zenrania.changers.view.community.AboutUserFragment
import com.zenrania.changers.view.shared.RepositoryProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class OrganisationLeaderboardFragment : LeaderboardFragmentHiltBase() {

    /**
     * Built on first use and then shared by all three fetch paths, so every page comes from the
     * same group teams repository.
     */
    private val leaderboardRepository by lazy {
        RepositoryProvider.instance.provideGroupTeamsRepository()
    }

    companion object {
        fun newInstance(): OrganisationLeaderboardFragment {
            return OrganisationLeaderboardFragment()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments

    }

    /**
     * Null until the profile and its user are loaded.
     */
    override fun getFocusedUserId(): Long? = profile?.user?.id

    /**
     * Tapping any row opens that competitor's AboutUserFragment sheet, tagged with the sheet's
     * class name.
     */
    override fun getItemStyle(): LeaderboardAdapter.CompetitorClickListener {
        return object : LeaderboardAdapter.CompetitorClickListener {
            override fun onCompetitorClick(item: Competitor) {
                val sheet = AboutUserFragment.newInstance(item)
                sheet.show(childFragmentManager, AboutUserFragment::class.simpleName)
            }
        }
    }

    /**
     * Results for the requested page go to the end of the list.
     */
    override fun fetchNextPage(challenge: Challenge, page: Int) {
        challenge.id?.let { id ->
            ReadUserInChallengeLeaderboard(object : ReadUserInChallengeLeaderboard.ChallengeLeaderboardCallback {
                override fun onError(throwable: Throwable) {
                    ErrorReporter.handleThrowable(throwable)
                }

                override fun onSuccess(result: List<Competitor>) {
                    GlobalScope.launch(Dispatchers.Main) {
                        lifecycleScope.launchWhenResumed {
                            appendNextPage(result, page)
                        }
                    }
                }
            }, CoroutineScope(Dispatchers.Main), lifecycleScope, leaderboardRepository, id.toLong(), page, pageSize).perform()
        } ?: ErrorReporter.showError(ErrorInfo("Unknown Challenge", "id == null"))
    }

    /**
     * Results for the requested page go to the start of the list, mirroring fetchNextPage.
     */
    override fun fetchPreviousPage(challenge: Challenge, page: Int) {
        challenge.id?.let { id ->
            ReadUserInChallengeLeaderboard(object : ReadUserInChallengeLeaderboard.ChallengeLeaderboardCallback {

                override fun onError(throwable: Throwable) {
                    ErrorReporter.handleThrowable(throwable)
                }

                override fun onSuccess(result: List<Competitor>) {
                    GlobalScope.launch(Dispatchers.Main) {
                        lifecycleScope.launchWhenResumed {
                            prependPreviousPage(result, page)
                        }
                    }
                }
            }, CoroutineScope(Dispatchers.Main), lifecycleScope, leaderboardRepository, id.toLong(), page, pageSize).perform()
        } ?: ErrorReporter.showError(ErrorInfo("Unknown Challenge", "id == null"))
    }

    /**
     * The first load asks for the base's currentPage rather than a page passed in by the caller.
     */
    override fun onProfileChallengeReady(profile: Profile, challenge: Challenge) {
        challenge.id?.let { id ->
            ReadUserInChallengeLeaderboard(object : ReadUserInChallengeLeaderboard.ChallengeLeaderboardCallback {
                override fun onError(throwable: Throwable) {
                    ErrorReporter.handleThrowable(throwable)
                }

                override fun onSuccess(result: List<Competitor>) {
                    GlobalScope.launch(Dispatchers.Main) {
                        val items = result.toMutableList()
                        val me = challenge.leaderboards?.users?.me
                        // The current user is not ranked yet: append an empty entry after everyone else
                        if (me == null) {
                            // The placeholder ranks one past the reported total: if getItemCount()
                            // returns 50, the user appears with position 51, total 50 and 0
                            // meters. Visibility and profile visibility default to true when the
                            // user's values are null.
                            items.add(Competitor(
                                id = profile.user!!.id,
                                firstname = profile.user!!.firstname.orEmpty(),
                                meters = Distance(0.0),
                                image = profile.user!!.image.orEmpty(),
                                visible = profile.user!!.visible ?: true,
                                position = getItemCount() + 1,
                                total = getItemCount(),
                                settings = PrivacySettings(profile.user!!.publicProfileVisible ?: true, profile.user!!.visible ?: true)))
                        }
                        lifecycleScope.launchWhenResumed {
                            onItemsLoaded(items)
                        }
                    }
                }
            }, CoroutineScope(Dispatchers.Main), lifecycleScope, leaderboardRepository, id.toLong(), currentPage, pageSize).perform()
        } ?: ErrorReporter.showError(ErrorInfo("Unknown Challenge", "id == null"))
    }

    /**
     * Returns the user's own leaderboard position, or 0 when the challenge has no entry for the
     * user.
     */
    override fun getInitialPage(): Int = challenge?.leaderboards?.users?.me?.position ?: 0

    /**
     * Uses the organisation's display name when there is one, otherwise a translated default
     * title.
     */
    override fun getTitle(): String = profile?.organisation?.displayNameOrName ?: translation.formatSingle(R.string.current_challenge)

    /**
     * The total comes from the user's own entry, or from the first top entry when the user is
     * unranked, and is 0 when neither exists.
     */
    override fun getItemCount(): Int = (challenge?.leaderboards?.users?.me ?: challenge?.leaderboards?.users?.top?.firstOrNull())?.total ?: 0

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

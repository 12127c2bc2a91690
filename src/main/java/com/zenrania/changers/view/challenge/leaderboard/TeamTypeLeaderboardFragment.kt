/*
 * Shows a paged leaderboard of the teams within one team type of a challenge, with the team type
 * id carried in the fragment arguments. The factory stores the id and onCreate reads it back, so
 * that id must be set before any lookup or fetch runs. The first load goes through
 * onProfileChallengeReady, and later pages go through fetchNextPage and fetchPreviousPage. Each
 * builds a ReadTeamsInTeamTypeLeaderboard whose callback maps TeamStatistics into Competitor rows
 * on the main thread and then hands them to the base class. Cached lookups into the challenge's
 * own leaderboards supply the title, the focused team, the start position and the item count.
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
import com.zenrania.changers.domain.model.statistics.PrivacySettings
import com.zenrania.changers.domain.model.statistics.TeamStatistics
import com.zenrania.changers.domain.model.statistics.TeamTypeStatistics
import com.zenrania.changers.domain.usecase.statistics.ReadTeamsInTeamTypeLeaderboard
import com.zenrania.changers.shared.BrandFlavor
import com.zenrania.changers.view.shared.RepositoryProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class TeamTypeLeaderboardFragment : ChallengeFragmentBase() {

	private var teamTypeId: Long? = null

	/**
	 * Created on first use, so the provider is not touched until a fetch needs the repository.
	 */
	private val leaderboardRepository: LeaderboardRepository by lazy {
		RepositoryProvider.instance.provideGroupTeamsRepository()
	}

	/**
	 * Lazy caches the first result, including null. If the challenge is not yet available on first
	 * access, null is kept for the fragment's lifetime. The !! throws if this is read before
	 * onCreate has set teamTypeId.
	 */
	private val teamTypeStatistics: TeamTypeStatistics? by lazy {
		val id  = teamTypeId!!
		val teamTypes = challenge?.leaderboards?.teamTypes
		teamTypes?.find { it.id == id }
	}

	// The team of this team type that the current user belongs to
	private val teamStatistics: TeamStatistics? by lazy {
		val teamType = findTeamTypeStatistics()
		teamType?.teams?.find {
			it.users?.me?.id != null
		}
	}

	override fun getTitle(): String {
		val teamType = findTeamTypeStatistics()
		return teamType?.name ?: ""
	}

	/**
	 * In the restricted flavor a click opens the team screen only when the clicked id equals the
	 * user's team id, and nothing happens when no team was found. Other flavors open any clicked
	 * team.
	 */
	override fun getItemStyle(): LeaderboardAdapter.CompetitorClickListener =
		object : LeaderboardAdapter.CompetitorClickListener {
			override fun onCompetitorClick(item: Competitor) {
				if (BrandFlavor.instance.isRestrictedFlavor) {
					// Only the user's own team can be opened in this flavor
					val targetId = item.id
					val teamId = findTeamStatistics()?.id
					if (teamId != null && targetId == teamId) {
						activity?.let {
							startActivity(LeaderboardActivity.newTeamIntent(it, item.id))
						}
					}
				}
				else {
					activity?.let {
						startActivity(LeaderboardActivity.newTeamIntent(it, item.id))
					}
				}
			}
		}

	/**
	 * Gives the team id, not a user id, so the base class focuses the user's team row. Gives 0
	 * when no team was found.
	 */
	override fun getFocusedUserId(): Long {
		val team = findTeamStatistics()
		return team?.id ?: 0
	}

	/**
	 * Returns the team's position unchanged, so position 37 yields 37. With no team, or no
	 * position, it yields 1.
	 */
	override fun getInitialPage(): Int {
		val team = findTeamStatistics()
		return team?.position ?: 1
	}

	/**
	 * Uses the team's total as the list size, or 0 when unknown.
	 */
	override fun getItemCount(): Int {
		val team = findTeamStatistics()
		return team?.total ?: 0
	}

	companion object Factory {
		fun create(teamTypeId: Long): TeamTypeLeaderboardFragment {
			val fragment = TeamTypeLeaderboardFragment()
			val args = Bundle()
			// This key must match the one read in onCreate.
			args.putLong("team_type_id", teamTypeId)
			fragment.arguments = args
			return fragment
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		arguments?.let {
			// Bundle.getLong gives 0 when the key is absent. When arguments is null, teamTypeId
			// stays null and the later !! calls throw.
			teamTypeId = it.getLong("team_type_id")
		}
	}

	/**
	 * Uses the Alt callback, so results are prepended before the current items.
	 */
	override fun fetchPreviousPage(challenge: Challenge, page: Int) {
		val id = challenge.id
		if (id != null) {
			ReadTeamsInTeamTypeLeaderboard(
				PagedTeamsCallbackAlt(page),
				CoroutineScope(Dispatchers.Main),
				this@TeamTypeLeaderboardFragment.lifecycleScope,
				leaderboardRepository,
				id.toLong(),
				teamTypeId!!,
				page,
				pageSize
			).perform()
		}
		else {
			// Without a challenge id no request can be built, so only an error is shown.
			ErrorReporter.showError(
				ErrorInfo(
					"Unknown Challenge",
					"id == null"
				)
			)
		}
	}

	/**
	 * Uses PagedTeamsCallback, so results are appended after the current items.
	 */
	override fun fetchNextPage(challenge: Challenge, page: Int) {
		val id = challenge.id
		if (id != null) {
			ReadTeamsInTeamTypeLeaderboard(
				PagedTeamsCallback(page),
				CoroutineScope(Dispatchers.Main),
				this@TeamTypeLeaderboardFragment.lifecycleScope,
				leaderboardRepository,
				id.toLong(),
				teamTypeId!!,
				page,
				pageSize
			).perform()
		}
		else {
			ErrorReporter.showError(
				ErrorInfo(
					"Unknown Challenge",
					"id == null"
				)
			)
		}
	}

	/**
	 * Initial load of currentPage. Its results replace the list through onItemsLoaded instead of
	 * being appended or prepended.
	 */
	override fun onProfileChallengeReady(profile: Profile, challenge: Challenge) {
		val id = challenge.id
		if (id != null) {
			ReadTeamsInTeamTypeLeaderboard(
				object : ReadTeamsInTeamTypeLeaderboard.TeamLeaderboardCallback {
					override fun onError(throwable: Throwable) {
						ErrorReporter.handleThrowable(throwable)
					}

					override fun onSuccess(result: List<TeamStatistics>) {
						val finalResult = result

						GlobalScope.launch(Dispatchers.Main) {
							// Missing fields fall back to zero values. A team with null position
							// and total becomes a row with position 0 and total 0. Results are
							// always marked visible through PrivacySettings.
							val temp = finalResult.map { team ->
								Competitor(
									team.id ?: 0,
									team.name ?: "",
									image = team.image ?: "",
									settings = PrivacySettings(results = true),
									co2Avoided = team.co2Avoided ?: Weight(0.0),
									co2Emissions = team.co2Emissions ?: Weight(0.0),
									co2Balance = team.co2Balance ?: Weight(0.0),
									meters = team.meters ?: Distance(0.0),
									recoinsEarned = team.recoinsEarned ?: 0.0,
									position = team.position ?: 0,
									total = team.total ?: 0
								)
							}.toMutableList()

							// Delivery waits until the fragment is resumed, so rows are not pushed
							// into a paused view.
							lifecycleScope.launchWhenResumed {
								onItemsLoaded(temp)
							}
						}
					}
				},
				CoroutineScope(Dispatchers.Main),
				this@TeamTypeLeaderboardFragment.lifecycleScope,
				leaderboardRepository,
				id.toLong(),
				teamTypeId!!,
				currentPage,
				pageSize
			).perform()
		}
		else {
			ErrorReporter.showError(
				ErrorInfo(
					"Unknown Challenge",
					"id == null"
				)
			)
		}
	}

	private fun findTeamStatistics(): TeamStatistics? {
		return teamStatistics
	}

	private fun findTeamTypeStatistics(): TeamTypeStatistics? {
		return teamTypeStatistics
	}

	/**
	 * Carries the requested page so appendNextPage knows where the rows belong.
	 */
	inner class PagedTeamsCallback(private val page: Int)
		: ReadTeamsInTeamTypeLeaderboard.TeamLeaderboardCallback {
		override fun onError(throwable: Throwable) {
			ErrorReporter.handleThrowable(throwable)
		}

		override fun onSuccess(result: List<TeamStatistics>) {
			val finalResult = result

			GlobalScope.launch(Dispatchers.Main) {
				val temp = finalResult.map { team ->
					Competitor(
						team.id ?: 0,
						team.name ?: "",
						image = team.image ?: "",
						settings = PrivacySettings(results = true),
						co2Avoided = team.co2Avoided ?: Weight(0.0),
						co2Emissions = team.co2Emissions ?: Weight(0.0),
						co2Balance = team.co2Balance ?: Weight(0.0),
						meters = team.meters ?: Distance(0.0),
						recoinsEarned = team.recoinsEarned ?: 0.0,
						position = team.position ?: 0,
						total = team.total ?: 0
					)
				}.toMutableList()

				lifecycleScope.launchWhenResumed {
					appendNextPage(temp, page)
				}
			}
		}
	}

	/**
	 * Same mapping as PagedTeamsCallback, but it hands rows to prependPreviousPage for scrolling
	 * backwards.
	 */
	inner class PagedTeamsCallbackAlt(private val page: Int)
		: ReadTeamsInTeamTypeLeaderboard.TeamLeaderboardCallback {
		override fun onError(throwable: Throwable) {
			ErrorReporter.handleThrowable(throwable)
		}

		override fun onSuccess(result: List<TeamStatistics>) {
			val finalResult = result

			GlobalScope.launch(Dispatchers.Main) {
				val temp = finalResult.map { team ->
					Competitor(
						team.id ?: 0,
						team.name ?: "",
						image = team.image ?: "",
						settings = PrivacySettings(results = true),
						co2Avoided = team.co2Avoided ?: Weight(0.0),
						co2Emissions = team.co2Emissions ?: Weight(0.0),
						co2Balance = team.co2Balance ?: Weight(0.0),
						meters = team.meters ?: Distance(0.0),
						recoinsEarned = team.recoinsEarned ?: 0.0,
						position = team.position ?: 0,
						total = team.total ?: 0
					)
				}.toMutableList()

				lifecycleScope.launchWhenResumed {
					prependPreviousPage(temp, page)
				}
			}
		}
	}

}

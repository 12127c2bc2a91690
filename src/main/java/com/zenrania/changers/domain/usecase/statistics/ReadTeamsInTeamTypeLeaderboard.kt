/*
 * Loads one page of team statistics for a challenge and team type without ReadEntity. perform
 * launches the repository call on the executor scope, then posts the outcome to the callback
 * through the mainThread scope. There is no local cache or refresh timing here, so each perform
 * call fetches again.
 */
package com.zenrania.changers.domain.usecase.statistics

import com.zenrania.changers.domain.model.statistics.TeamStatistics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.io.IOException
import java.util.logging.Level
import java.util.logging.Logger

class ReadTeamsInTeamTypeLeaderboard(
    val callback: TeamLeaderboardCallback,
    private val executor: CoroutineScope,
    val mainThread: CoroutineScope,
    val repo: TeamLeaderboardRepository,
    val challengeId: Long,
    val teamTypeId: Long,
    val page: Int,
    val limit: Int
) {
    fun perform() {
        executor.launch {
            try {
                // A null list becomes a NullPointerException via !!, which the catch below turns
                // into onError like any other failure.
                val teams = repo.fetchTeams(challengeId, teamTypeId, page, limit)!!
                Logger.getGlobal().log(Level.INFO, "READ ENTITY $teams")
                mainThread.launch {
                    callback.onSuccess(teams)
                }
            } catch (e: Throwable) {
                e.printStackTrace()
                mainThread.launch {
                    callback.onError(e)
                }
            }
        }
    }

    interface TeamLeaderboardRepository {
        @Throws(IOException::class)
        fun fetchTeams(challengeId: Long, teamTypeId: Long, page: Int, limit: Int): List<TeamStatistics>?
    }

    interface TeamLeaderboardCallback {
        fun onSuccess(teams: List<TeamStatistics>)
        fun onError(error: Throwable)
    }
}

/*
 * Fetches one page of the competitors in one team of a challenge. The fetch and logging run on the
 * executor scope, and the outcome goes to the callback on the mainThread scope. perform only
 * launches the work and returns immediately. The flow mirrors the challenge-wide leaderboard read,
 * with teamId added to the repository query.
 */
package com.zenrania.changers.domain.usecase.statistics

import com.zenrania.changers.domain.model.statistics.Competitor

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import java.io.IOException
import java.util.logging.Level
import java.util.logging.Logger

class ReadUserInTeamLeaderboard(
    val callback: TeamLeaderboardCallback,
    private val executor: CoroutineScope,
    val mainThread: CoroutineScope,
    val repo: TeamCompetitorSource,
    val challengeId: Long,
    val teamId: Long,
    val page: Int,
    val limit: Int
) {

    fun perform() {
        executor.launch {
            try {
                // The !! turns a null result into a NullPointerException, which the catch handles
                // like any other failure.
                val teamCompetitors: List<Competitor> =
                    repo.fetchTeamCompetitors(challengeId, teamId, page, limit)!!
                Logger.getGlobal().log(Level.INFO, "READ ENTITY $teamCompetitors")
                mainThread.launch {
                    callback.onSuccess(teamCompetitors)
                }
            } catch (t: Throwable) {
                // The trace is printed on the executor coroutine before onError is posted to
                // mainThread.
                t.printStackTrace()
                mainThread.launch {
                    callback.onError(t)
                }
            }
        }
    }

    interface TeamLeaderboardCallback {
        fun onSuccess(leaderboard: List<Competitor>)
        fun onError(t: Throwable)
    }

    /**
     * Implementations receive challengeId, teamId, page and limit exactly as given to the
     * constructor.
     */
    interface TeamCompetitorSource {
        @Throws(IOException::class)
        fun fetchTeamCompetitors(
            challengeId: Long,
            teamId: Long,
            page: Int,
            limit: Int
        ): List<Competitor>?
    }
}

/*
 * Fetches one page of a challenge's competitors on the executor scope and reports the result to
 * the callback on the mainThread scope. perform returns at once. The fetch, the log line and the
 * posting of onSuccess or onError all happen inside the launched coroutine.
 */
package com.zenrania.changers.domain.usecase.statistics

import com.zenrania.changers.domain.model.statistics.Competitor

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import java.io.IOException
import java.util.logging.Level
import java.util.logging.Logger

class ReadUserInChallengeLeaderboard(
    val callback: ChallengeLeaderboardCallback,
    private val executor: CoroutineScope,
    val mainThread: CoroutineScope,
    val repo: ChallengeCompetitorSource,
    val challengeId: Long,
    val page: Int,
    val limit: Int
) {

    fun perform() {
        executor.launch {
            try {
                // A null page fails the !! check with a NullPointerException. The catch below
                // turns that into onError, so onSuccess never receives null.
                val leaderboard: List<Competitor> = repo.fetchCompetitors(challengeId, page, limit)!!
                Logger.getGlobal().log(Level.INFO, "READ ENTITY $leaderboard")
                mainThread.launch {
                    callback.onSuccess(leaderboard)
                }
            } catch (t: Throwable) {
                // Catching Throwable sends any failure in the fetch or the log call to the
                // callback, not only IOException.
                t.printStackTrace()
                mainThread.launch {
                    callback.onError(t)
                }
            }
        }
    }

    /**
     * Both methods are called from coroutines launched on mainThread.
     */
    interface ChallengeLeaderboardCallback {
        fun onSuccess(leaderboard: List<Competitor>)
        fun onError(t: Throwable)
    }

    interface ChallengeCompetitorSource {
        @Throws(IOException::class)
        fun fetchCompetitors(challengeId: Long, page: Int, limit: Int): List<Competitor>?
    }
}

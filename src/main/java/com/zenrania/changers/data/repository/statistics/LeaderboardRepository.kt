/*
 * Serves leaderboard pages from the statistics web API: teams of one team type in a challenge, all
 * competitors in a challenge, and competitors within one team. Each method loads the stored auth
 * token, builds the matching call with the caller's page and limit, and runs it synchronously. It
 * returns the response's data list as is. Nothing is cached and no paging adjustment is made, so
 * page and limit go to the server unchanged. A missing token, an unsuccessful status or a missing
 * body all end in an exception.
 */
package com.zenrania.changers.data.repository.statistics

import com.zenrania.changers.storage.Storage
import com.zenrania.changers.data.web.statistics.StatsWebApi
import com.zenrania.changers.domain.model.statistics.Competitor
import com.zenrania.changers.domain.model.statistics.TeamStatistics
import com.zenrania.changers.domain.usecase.statistics.ReadTeamsInTeamTypeLeaderboard
import com.zenrania.changers.domain.usecase.statistics.ReadUserInChallengeLeaderboard
import com.zenrania.changers.domain.usecase.statistics.ReadUserInTeamLeaderboard
import retrofit2.Retrofit

class LeaderboardRepository(
    private val authStorage: Storage<String>,
    private val activitiesWebClient: Retrofit
) : ReadTeamsInTeamTypeLeaderboard.TeamLeaderboardRepository,
    ReadUserInTeamLeaderboard.TeamCompetitorSource,
    ReadUserInChallengeLeaderboard.ChallengeCompetitorSource {

    private val webApi = StatsWebApi(activitiesWebClient)

    override fun fetchTeams(
        challengeId: Long,
        teamTypeId: Long,
        page: Int,
        limit: Int
    ): List<TeamStatistics> {
        // Throws if no token has been stored.
        val token = authStorage.load()!!
        val call = webApi.getTeamStatistics(
            token,
            challengeId,
            teamTypeId,
            page,
            limit
        )

        // Blocks the calling thread until the response arrives.
        val response = call.execute()
        val data = response.body()

        // A successful response without a body is treated as an error here, unlike the charity and
        // statistics repositories, which return null in that case.
        if (response.isSuccessful && data != null) {
            // A null data list becomes an empty page, so callers cannot tell it apart from the end
            // of the leaderboard.
            return data.data.orEmpty()
        } else {
            throw webApi.mapResponseError(response, call)
        }
    }

    override fun fetchCompetitors(
        challengeId: Long,
        page: Int,
        limit: Int
    ): List<Competitor> {
        // Follows the same token, execute, check and throw sequence as fetchTeams.
        val token = authStorage.load()!!
        val call = webApi.getChallengeCompetitors(
            token,
            challengeId,
            page,
            limit
        )

        val response = call.execute()
        val data = response.body()

        if (response.isSuccessful && data != null) {
            return data.data.orEmpty()
        } else {
            throw webApi.mapResponseError(response, call)
        }
    }

    override fun fetchTeamCompetitors(
        challengeId: Long,
        teamId: Long,
        page: Int,
        limit: Int
    ): List<Competitor> {
        // Same sequence again, scoped to one team through teamId.
        val token = authStorage.load()!!
        val call = webApi.getTeamCompetitors(
            token,
            challengeId,
            teamId,
            page,
            limit
        )

        val response = call.execute()
        val data = response.body()

        if (response.isSuccessful && data != null) {
            return data.data.orEmpty()
        } else {
            // The error thrown is the one mapped from this response and call.
            throw webApi.mapResponseError(response, call)
        }
    }
}

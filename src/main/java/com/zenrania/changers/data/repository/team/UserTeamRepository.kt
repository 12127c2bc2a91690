/*
 * Fetches a profile's teams from the teams service using the stored token. loadLocal just
 * delegates to fetchRemote, so both calls go to the network and nothing is cached.
 */
package com.zenrania.changers.data.repository.team

import com.zenrania.changers.storage.Storage
import com.zenrania.changers.data.web.team.TeamsService
import com.zenrania.changers.domain.model.challenge.UserTeam
import com.zenrania.changers.domain.usecase.ReadUserTeams
import retrofit2.Retrofit

internal class UserTeamRepository(
    private val userTokenRepository: Storage<String>,
    sstClient: Retrofit
) : ReadUserTeams.UserTeamsRepository {

    private val teamApi = TeamsService(sstClient)

    /**
     * A failing status, a missing body or a body marked unsuccessful throws the mapped error. A
     * null team list returns an empty list, and a missing token throws before any request is sent.
     */
    override fun fetchRemote(profileId: Long): List<UserTeam> {
        val token = userTokenRepository.load()!!

        val req = teamApi.listUserTeams(token, profileId)
        val resp = req.execute()
        val data = resp.body()

        if (resp.isSuccessful && data != null && data.isSuccessful) {
            return data.data?.toList().orEmpty()
        } else {
            throw teamApi.mapResponseError(resp, req)
        }
    }

    override fun loadLocal(profileId: Long): List<UserTeam> {
        return fetchRemote(profileId)
    }
}

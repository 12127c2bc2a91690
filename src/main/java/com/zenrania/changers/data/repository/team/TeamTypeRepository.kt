/*
 * Exposes the team types from the teams service as a read-only Storage. Both read and load make a
 * network call each time, and write always throws UnsupportedOperationException.
 */
package com.zenrania.changers.data.repository.team

import com.zenrania.changers.storage.Storage
import com.zenrania.changers.data.web.team.TeamsService
import com.zenrania.changers.domain.model.challenge.TeamType
import retrofit2.Retrofit

internal class TeamTypeRepository(
    private val userTokenRepository: Storage<String>,
    sstClient: Retrofit
) : Storage<List<TeamType>> {

    private val teamApi = TeamsService(sstClient)

    /**
     * Throws if no token is stored. A failing status, a missing body or a body marked unsuccessful
     * throws the mapped error, while a null data list gives an empty list.
     */
    override fun read(): List<TeamType> {
        val token = userTokenRepository.load()!!

        val req = teamApi.listTeamTypes(token)
        val resp = req.execute()
        val data = resp.body()

        if (resp.isSuccessful && data != null && data.isSuccessful) {
            return data.data?.toList().orEmpty()
        } else {
            throw teamApi.mapResponseError(resp, req)
        }
    }

    override fun load(): List<TeamType> {
        return read()
    }

    override fun write(entity: List<TeamType>) {
        throw UnsupportedOperationException("not supported")
    }
}

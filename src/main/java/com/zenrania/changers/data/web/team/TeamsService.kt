/*
 * Creates an IOrganisationApi proxy from the Retrofit client and offers team calls that wrap the
 * given token with BearerAuthHeaders.bearerHeader. The returned Calls are not run here, so callers
 * decide whether to execute or enqueue them.
 */
package com.zenrania.changers.data.web.team

import com.zenrania.changers.data.web.IOrganisationApi
import com.zenrania.changers.data.web.activity.BaseApiClient
import com.zenrania.changers.data.web.shared.BearerAuthHeaders
import com.zenrania.changers.data.web.shared.ResponseData
import com.zenrania.changers.domain.model.challenge.TeamType
import com.zenrania.changers.domain.model.challenge.UserTeam

import retrofit2.Call
import retrofit2.Retrofit

class TeamsService(sstClient: Retrofit) : BaseApiClient<IOrganisationApi>(sstClient){

    private val api = sstClient.create(IOrganisationApi::class.java)

    /**
     * Exposes the raw interface, so callers using it must build the header arguments themselves.
     */
    fun getApi(): IOrganisationApi = api

    fun listTeamTypes(authToken: String): Call<ResponseData<Array<TeamType>>> = api.listTeams(BearerAuthHeaders.bearerHeader(authToken))

    fun listUserTeams(token: String, userId: Long): Call<ResponseData<Array<UserTeam>>> = api.userTeams(BearerAuthHeaders.bearerHeader(token), userId)

}

/*
 * Exposes the organisation, team and challenge requests of IOrganisationApi using the stored auth
 * token. Most methods pass the callback, a request argument where there is one, and a bound
 * IOrganisationApi method reference to IWebApi helpers. confirmOrganization instead enqueues
 * directly with a token the caller supplies and never reads the stored auth.
 */
package com.zenrania.changers.service.webapi.organisation

import com.zenrania.changers.data.web.IOrganisationApi
import com.zenrania.changers.data.web.team.JoinChallengeRequestData
import com.zenrania.changers.domain.model.challenge.TeamType
import com.zenrania.changers.domain.model.challenge.UserTeam
import com.zenrania.changers.service.webapi.IWebApi
import com.zenrania.changers.service.webapi.callbacks.BaseCallback
import com.zenrania.changers.storage.Storage
import com.zenrania.changers.data.web.shared.ServerConfig

class OrganisationApiClient(private val authTokenRepo: Storage<String>) : IWebApi {
    override fun authToken(): String {
        // Throws a NullPointerException when no token is stored; leaveChallenge and listTeams call
        // this before their helper runs.
        return authTokenRepo.load()!!
    }

    override fun endpoint(): String {
        return ServerConfig.url("https://api.service.example/api/")
    }

    private var organisationApi: IOrganisationApi = createRetrofit().create(IOrganisationApi::class.java)

    fun joinChallenge(
        data: JoinChallengeRequestData,
        callback: BaseCallback<Any>
    ) {
        launchAuthorizedCallWithArg(callback, data, organisationApi::joinChallenge)
    }

    /**
     * Does not call authToken(), so this request does not throw when no auth token is stored.
     */
    fun confirmOrganization(token: String, callback: BaseCallback<Any>) {
        organisationApi.confirmOrganization(token)
            .enqueue(callback)
    }

    fun joinTeam(id: Long, callback: BaseCallback<UserTeam>) {
        launchAuthorizedCallWithArg(callback, id, organisationApi::joinTeam)
    }

    fun leaveTeam(id: Long, callback: BaseCallback<Any>) {
        launchAuthorizedCallWithArg(callback, id, organisationApi::leaveTeam)
    }

    fun leaveChallenge(callback: BaseCallback<Any>) {
        enqueueIfAuthorized(authToken(), callback, organisationApi::leaveChallenge)
    }

    fun listTeams(callback: BaseCallback<Array<TeamType>>) {
        enqueueIfAuthorized(authToken(), callback, organisationApi::listTeams)
    }

    /**
     * The id is forwarded as the request argument, and the result is delivered as an array of
     * UserTeam.
     */
    fun userTeams(id: Long, callback: BaseCallback<Array<UserTeam>>) {
        launchAuthorizedCallWithArg(callback, id, organisationApi::userTeams)
    }
}

/*
 * Builds Retrofit calls that list the entities of one organisation. The organisation id goes into
 * the request path and the token is sent as the Authorization header.
 */
package com.zenrania.changers.data.web.kudos

import com.zenrania.changers.data.web.activity.BaseApiClient
import com.zenrania.changers.data.web.shared.ResponseData
import com.zenrania.changers.data.web.shared.BearerAuthHeaders
import com.zenrania.changers.domain.model.kudos.OrganisationEntity
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path

class OrganisationEntitiesWebApi(
    sstClient: Retrofit
) : BaseApiClient<OrganisationEntitiesWebApi.OrganisationEntitiesApi>(sstClient) {

    /**
     * Created once per instance from the injected Retrofit and returned by getApi, so every call
     * shares one proxy.
     */
    private val service: OrganisationEntitiesApi = sstClient.create(OrganisationEntitiesApi::class.java)

    fun getApi(): OrganisationEntitiesApi = service

    interface OrganisationEntitiesApi {
        @GET("organisation/{id}/entities")
        fun fetchEntities(
            @Header("Authorization") authToken: String,
            @Path("id") organisationId: Long
        ): Call<ResponseData<ArrayList<OrganisationEntity>>>
    }

    /**
     * Returns the Call without running it, so the caller decides whether to execute or enqueue it
     * and must handle a failed response itself.
     */
    fun getOrganisationEntities(authToken: String, organisationId: Long): Call<ResponseData<ArrayList<OrganisationEntity>>> {
        return getApi().fetchEntities(BearerAuthHeaders.bearerHeader(authToken), organisationId)
    }
}

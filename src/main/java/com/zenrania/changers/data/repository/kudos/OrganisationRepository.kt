/*
 * Retrieves the entities of one organisation with a synchronous request signed by the stored
 * token. It returns them as a list, or throws the error mapped from a failed response.
 */
package com.zenrania.changers.data.repository.kudos

import com.zenrania.changers.storage.Storage
import com.zenrania.changers.data.web.kudos.OrganisationEntitiesWebApi
import com.zenrania.changers.domain.model.kudos.OrganisationEntity
import com.zenrania.changers.domain.usecase.kudos.ReadOrganisationEntities
import retrofit2.Retrofit
import java.io.IOException

class OrganisationRepository constructor(
    authStorageService: Storage<String>,
    sstClient: Retrofit
) : ReadOrganisationEntities.OrganisationRepository {

    private val authStorage: Storage<String> = authStorageService
    private val organisationApi = OrganisationEntitiesWebApi(sstClient)

    @Throws(IOException::class)
    override fun fetchEntities(organisationId: Long): ArrayList<OrganisationEntity> {
        // The token is read on every call. If none is stored, this throws NullPointerException
        // before the request.
        val call = organisationApi.getOrganisationEntities(authStorage.load()!!, organisationId)
        val response = call.execute()
        if (response.isSuccessful) {
            // A success without a body, or without data in it, gives an empty list. Callers
            // therefore cannot tell "no entities" from an empty payload.
            return response.body()?.data ?: arrayListOf()
        } else {
            // Non-success statuses are turned into an exception by the service and thrown.
            throw organisationApi.mapResponseError(response, call)
        }
    }
}

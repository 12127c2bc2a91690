/*
 * Fetches organisation editorials from the user API on every read or load, with no caching and no
 * auth token. Writes are accepted and dropped.
 */
package com.zenrania.changers.data.repository.profile

import com.zenrania.changers.storage.Storage
import com.zenrania.changers.data.web.user.UserApiService
import com.zenrania.changers.domain.model.profile.OrganisationEditorials
import retrofit2.Retrofit

class OrganisationEditorialsRepository(
    retrofitClient: Retrofit
) : Storage<OrganisationEditorials> {

    private val userApi: UserApiService = UserApiService(retrofitClient)

    override fun write(entity: OrganisationEditorials) {
        // noop
    }

    override fun read(): OrganisationEditorials {
        val call = userApi.getOrganisationEditorials()
        val response = call.execute()
        val userData = response.body()

        // Both the HTTP status and the envelope's own flag must pass. A null data field then
        // throws NullPointerException; any other failure throws the API's mapped error.
        if (response.isSuccessful && userData != null && userData.isSuccessful) {
            return userData.data!!
        } else {
            throw userApi.mapResponseError(response, call)
        }
    }

    override fun load(): OrganisationEditorials {
        return read()
    }

}

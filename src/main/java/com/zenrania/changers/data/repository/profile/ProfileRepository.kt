/*
 * Keeps the user profile in a local Couchbase-backed store and syncs it with the user API using
 * the stored auth token. load serves the cached profile first and only reaches the network when
 * the store is empty, while read always fetches and replaces the cache. write sends the profile to
 * the API and, on success, caches it with the user part taken from the response. A missing token,
 * or an API that returns no call for it, ends in EmptyTokenException.
 */
package com.zenrania.changers.data.repository.profile

import com.zenrania.changers.storage.Repository
import com.zenrania.changers.storage.Storage
import com.zenrania.changers.data.couchbase.profile.ProfileDocumentMapper
import com.zenrania.changers.domain.usecase.settings.EnableSolvaRen.EmptyTokenException
import com.zenrania.changers.data.shared.ConnectionError
import com.zenrania.changers.data.web.user.UserApiService
import com.zenrania.changers.domain.model.profile.Profile
import com.couchbase.lite.Database
import retrofit2.Retrofit

class ProfileRepository(
    private val userTokenRepository: Storage<String>,
    database: Database,
    retrofitClient: Retrofit,
) : Storage<Profile> {

    private val localStore: Repository<Profile> = ProfileDocumentMapper(database)
    private val userApi: UserApiService = UserApiService(retrofitClient)

    private fun getCachedProfile(): Profile? {
        val users = localStore.findAll()

        return if (users.isNotEmpty()) {
            users.first()
        } else {
            null
        }
    }

    override fun read(): Profile? {
        val token = userTokenRepository.load() ?: throw EmptyTokenException()
        val call = userApi.getProfile(token) ?: throw EmptyTokenException()

        val response = call.execute()
        val userData = response.body()

        if (response.isSuccessful && userData != null && userData.isSuccessful) {
            val user = userData.data
            if (user != null) {
                // Clearing before saving keeps at most one profile in the store, so the first() in
                // getCachedProfile is the latest one.
                localStore.clear()
                localStore.save(user)
                return userData.data
            }
            return null
        } else {
            throw userApi.mapResponseError(response, call)
        }
    }

    override fun load(): Profile? {
        return getCachedProfile() ?: read()
    }

    override fun write(entity: Profile) {
        val token = userTokenRepository.load() ?: throw EmptyTokenException()
        val call = userApi.updateProfile2(token, entity) ?: throw EmptyTokenException()
        val response = call.execute()
        val userData = response.body()

        if (response.isSuccessful && userData != null && userData.isSuccessful) {
            // The response's data replaces only the user field of the sent profile. A null data
            // field here throws NullPointerException.
            val userWithId = entity.copy(user = userData.data!!)
            localStore.clear()
            localStore.save(userWithId)
        } else {
            throw ConnectionError("Cannot save profile")
        }
    }

}

/*
 * Fetches the user's referral statistics with the stored token and mirrors the latest result into
 * a local Couchbase store. read is the only path to the network. load returns only what the last
 * successful read cached, or null before one has run.
 */
package com.zenrania.changers.data.repository.profile

import com.zenrania.changers.storage.Storage
import com.zenrania.changers.data.couchbase.profile.UserReferralStore
import com.zenrania.changers.data.web.user.UserReferralService
import com.zenrania.changers.domain.model.profile.UserReferral
import com.couchbase.lite.Database
import retrofit2.Retrofit

class UserReferralRepository(
    private val userTokenRepository: Storage<String>,
    couchbase: Database,
    sstClient: Retrofit
) : Storage<UserReferral> {

    private val localStore = UserReferralStore(couchbase)
    private val userApi: UserReferralService = UserReferralService(sstClient)

    override fun write(entity: UserReferral) {
        TODO("Not yet implemented")
    }

    override fun read(): UserReferral? {
        // A missing token throws NullPointerException before any request is made.
        val token = userTokenRepository.load()!!
        val call = userApi.getUserStatistics(token)
        val response = call.execute()
        val userData = response.body()

        if (response.isSuccessful && userData != null && userData.isSuccessful) {
            val userReferral = userData.data
            // The store is cleared even when data is null, so a successful empty response also
            // empties what load returns.
            localStore.clear()
            if (userReferral != null) {
                localStore.save(userReferral)
            }
            return userReferral
        } else {
            throw userApi.mapResponseError(response, call)
        }
    }

    override fun load(): UserReferral? {
        return localStore.findAll().firstOrNull()
    }

}

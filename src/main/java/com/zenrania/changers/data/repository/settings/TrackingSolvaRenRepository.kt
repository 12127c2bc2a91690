/*
 * Supplies SolvaRen credentials to EnableSolvaRen by exchanging the token held in
 * authStorageService for a user id and access token through the auth service built from the given
 * Retrofit. Each read of credentials makes a fresh network call and, on success, stores both
 * values in prefs before returning them.
 */
package com.zenrania.changers.data.repository.settings

import com.zenrania.changers.storage.Storage
import com.zenrania.changers.data.local.prefs.UserPreferences
import com.zenrania.changers.data.web.settings.SolvaRenAuthService
import com.zenrania.changers.domain.usecase.settings.EnableSolvaRen
import retrofit2.Retrofit

class TrackingSolvaRenRepository(
    private val authStorageService: Storage<String>,
    private val prefs: UserPreferences,
    retrofit: Retrofit
) : EnableSolvaRen.CredentialsProvider {

    private val solvaRenApi = SolvaRenAuthService(retrofit)

    /**
     * Returns the SolvaRen user id and access token, or null when no token is stored, the call
     * fails, or the body reports failure.
     */
    override val credentials: Pair<String, String>? get() {
        val token = authStorageService.load()
        // execute() runs synchronously, so reading credentials blocks the calling thread; with no
        // stored token the call is skipped and the getter returns null.
        val response = token?.let { solvaRenApi.authenticateSolvaRen(it).execute() }
        val body = response?.body()
        if (response == null || !response.isSuccessful || body == null || !body.isSuccessful) {
            return null
        }

        val userId = body.data?.uuid ?: return null
        val userToken = body.data?.accessToken ?: return null
        // Both values are written on every successful read, replacing any earlier ones.
        prefs.surname = userId
        prefs.middleName = userToken
        return Pair(userId, userToken)
    }
}

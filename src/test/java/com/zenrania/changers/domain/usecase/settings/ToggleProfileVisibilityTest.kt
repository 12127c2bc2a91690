/*
 * Registers and logs in a user against a BackendServer, stores the token in AuthTokenCache and
 * reads the profile, then runs ToggleProfileVisibility with false. It checks that the callback
 * reports one success. It also checks that both the cached and the server-side user have
 * publicProfileVisible false while visible stays true. Teardown clears the token and the profile
 * and statistics documents, since these live in App.couchbase and AuthTokenCache rather than in
 * per-test objects.
 */
package com.zenrania.changers.domain.usecase.settings

import backend.BackendServer
import com.zenrania.changers.app.App
import com.zenrania.changers.auth.AuthTokenCache
import com.zenrania.changers.data.charity.UserStatisticsDao
import com.zenrania.changers.data.couchbase.profile.ProfileDocumentMapper
import com.zenrania.changers.data.repository.profile.ProfileRepository
import com.zenrania.changers.data.repository.statistics.UserStatisticsRepository
import com.zenrania.changers.data.web.shared.ServerConfig
import com.zenrania.changers.data.web.shared.WebClientBuilder
import com.zenrania.changers.data.web.user.IUserApi
import com.zenrania.changers.domain.model.profile.Profile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The public-profile box writes what it reads (publicProfileVisible), and leaves the profile's visibility alone. */
@RunWith(RobolectricTestRunner::class)
class ToggleProfileVisibilityTest {
    private lateinit var server: BackendServer

    @Before
    fun start() {
        server = BackendServer.start(0)
        System.setProperty("changers.server", server.url())
    }

    @After
    fun stop() {
        System.clearProperty("changers.server")
        server.stop()
        AuthTokenCache.write("")
        ProfileDocumentMapper(App.couchbase).clear()
        UserStatisticsDao(App.couchbase).clear()
    }

    /**
     * Each service gets its own host under the same api path: users and profiles share one host,
     * and statistics use another.
     */
    private fun retrofit(host: String) = WebClientBuilder(ServerConfig.url("https://$host/api/")).createRetrofit(App.appContext)

    @Test
    fun thePublicProfileBoxKeepsItsOwnValue() {
        val users = retrofit("api.service.example").create(IUserApi::class.java)
        users.createUser(IUserApi.CreateUserRequestData("Ann", "Lee", "ann@example.org", "secret123", null, null, true, "")).execute()
        AuthTokenCache.write(users.logUserIn(IUserApi.LogUserInRequestData("ann@example.org", "secret123", null)).execute().body()!!.data!!.token!!)
        val profiles = ProfileRepository(AuthTokenCache, App.couchbase, retrofit("api.service.example"))
        // read runs before the toggle so a profile is cached, which the load below also depends
        // on.
        profiles.read()
        // Collects every callback outcome, so an extra or missing call changes the list and fails
        // the assert.
        val answers = mutableListOf<Any>()
        ToggleProfileVisibility(object : ToggleProfileVisibility.ProfileCallback {
            override fun onError(error: Throwable) { answers += error }
            override fun onSuccess(profile: Profile) { answers += "ok" }
        }, CoroutineScope(Dispatchers.Unconfined), CoroutineScope(Dispatchers.Unconfined), profiles,
            UserStatisticsRepository(AuthTokenCache, App.couchbase, retrofit("activity.service.example")), false).perform()

        assertEquals(listOf<Any>("ok"), answers)
        val cached = profiles.load()!!.user
        assertEquals(false, cached.publicProfileVisible)
        assertEquals(true, cached.visible)
        // Reading straight from the server shows the change was sent, not only cached.
        val onServer = users.readProfile("Bearer " + AuthTokenCache.load()).execute().body()!!.data!!.user
        assertEquals(false, onServer.publicProfileVisible)
        assertEquals(true, onServer.visible)
    }
}

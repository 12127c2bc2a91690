/*
 * Checks that the statistics read stores the server's answer locally and returns it again once the
 * server is gone. A real user is registered and logged in against a local backend, and its token
 * is kept in AuthTokenCache. The same ReadCurrentUserStatistics call then runs twice, once with
 * the server up and once after it stops. Each callback outcome is recorded in order. The recorded
 * list must show a success and then a cached fallback, both with the same values.
 */
package com.zenrania.changers.domain.usecase.statistics

import backend.BackendServer
import com.zenrania.changers.app.App
import com.zenrania.changers.auth.AuthTokenCache
import com.zenrania.changers.data.charity.UserStatisticsDao
import com.zenrania.changers.data.couchbase.SequenceStoreImpl
import com.zenrania.changers.data.couchbase.SharedTimeStore
import com.zenrania.changers.data.couchbase.profile.ProfileDocumentMapper
import com.zenrania.changers.data.repository.profile.ProfileRepository
import com.zenrania.changers.data.repository.statistics.UserStatisticsRepository
import com.zenrania.changers.data.web.shared.ServerConfig
import com.zenrania.changers.data.web.shared.WebClientBuilder
import com.zenrania.changers.data.web.user.IUserApi
import com.zenrania.changers.domain.model.statistics.UserStatistics
import com.zenrania.changers.domain.model.tracking.TransactionType
import com.zenrania.changers.domain.usecase.ReadEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The home screen's statistics read: the server's answer is cached in App.couchbase and read back offline. */
@RunWith(RobolectricTestRunner::class)
class ReadCurrentUserStatisticsTest {
    private lateinit var server: BackendServer

    @Before
    fun start() {
        // The property is set before any client is built in the test, so every retrofit() call
        // below reaches this server.
        server = BackendServer.start(0)
        System.setProperty("changers.server", server.url())
    }

    @After
    fun stop() {
        System.clearProperty("changers.server")
        server.stop()
        // Token, profile, statistics and both stores are cleared so that nothing cached here is
        // read by a later test.
        AuthTokenCache.write("")
        ProfileDocumentMapper(App.couchbase).clear()
        UserStatisticsDao(App.couchbase).clear()
        SharedTimeStore.database.clearAll()
        SequenceStoreImpl.database.clearAll()
    }

    /**
     * Each backend host gets its own client. Users and profile go through the api host, and
     * statistics go through the activity host.
     */
    private fun retrofit(host: String) = WebClientBuilder(ServerConfig.url("https://$host/api/")).createRetrofit(App.appContext)

    /** What the mapper keeps of the nested values (Weight and Distance compare by value here). */
    private fun UserStatistics.shape() = listOf(
        id, email, summary?.map { listOf(it.transactionTypeId, it.co2Avoided?.kg, it.quantity, it.count, it.recoinsEarned) },
        years?.map { y -> listOf(y.year, y.co2Avoided?.kg, y.meters?.kilometers, y.summary?.map { it.transactionTypeId }) },
    )

    @Test
    fun cachesTheServersAnswerAndReadsItBackOffline() {
        // The user must exist and be logged in before the repositories are built, because they
        // read the token from AuthTokenCache.
        val users = retrofit("api.service.example").create(IUserApi::class.java)
        users.createUser(IUserApi.CreateUserRequestData("Ann", "Lee", "ann@examplecorp.example", "secret123", "green-commute", null, true, "")).execute()
        AuthTokenCache.write(users.logUserIn(IUserApi.LogUserInRequestData("ann@examplecorp.example", "secret123", null)).execute().body()!!.data!!.token!!)
        // The profile is read only for the user id that the expected values need.
        val profile = ProfileRepository(AuthTokenCache, App.couchbase, retrofit("api.service.example")).read()!!
        val repository = UserStatisticsRepository(AuthTokenCache, App.couchbase, retrofit("activity.service.example"))
        // Each entry is tagged with the callback that fired, so the final assertion checks both
        // which path ran and in what order.
        val answers = mutableListOf<Pair<String, Any>>()
        val callback = object : ReadEntity.ReadCallback<UserStatistics> {
            override fun onSuccess(result: UserStatistics) { answers += "success" to result.shape() }
            override fun onErrorWithCached(error: Throwable, cached: UserStatistics) { answers += "cached" to cached.shape() }
            override fun onError(error: Throwable) { answers += "error" to error }
        }
        // forceRefresh makes every call go to the server, so the second call fails once the server
        // is stopped and must fall back to the stored copy. Both scopes are Unconfined, so the
        // coroutines start on the calling thread.
        val read = {
            ReadCurrentUserStatistics(callback, CoroutineScope(Dispatchers.Unconfined), CoroutineScope(Dispatchers.Unconfined),
                repository, SharedTimeStore, SequenceStoreImpl, forceRefresh = true).perform()
        }

        read()
        server.stop()
        read()

        // Each summary sums its years. Cycling's CO2 is 0.9 in 2025 plus 0.8 in 2026, which gives
        // 1.7. The yearly kilometres 5.2 + 6.3 = 11.5 match the quantities 10000 + 1500.
        val cycling = listOf(TransactionType.ACTIVITY_CYCLING, 0.9 + 0.8, 10000.0, 2, 8.5)
        val walking = listOf(TransactionType.ACTIVITY_WALKING, 0.25, 1500.0, 1, 1.5)
        val expected = listOf(profile.user.id, "ann@examplecorp.example", listOf(cycling, walking), listOf(
            listOf("2025", 0.9, 5.2, listOf(TransactionType.ACTIVITY_CYCLING)),
            listOf("2026", 0.8 + 0.25, 6.3, listOf(TransactionType.ACTIVITY_CYCLING, TransactionType.ACTIVITY_WALKING)),
        ))
        // The two shapes being equal shows that the offline read keeps every nested field that the
        // online read returned.
        assertEquals(listOf("success" to expected, "cached" to expected), answers)
    }
}

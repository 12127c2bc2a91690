package com.zenrania.changers.view.community

import android.accounts.Account
import android.accounts.AccountManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.work.Configuration
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import backend.BackendServer
import com.zenrania.changers.app.App
import com.zenrania.changers.auth.AuthTokenCache
import com.zenrania.changers.data.couchbase.SequenceStoreImpl
import com.zenrania.changers.data.couchbase.SharedTimeStore
import com.zenrania.changers.data.couchbase.profile.ProfileDocumentMapper
import com.zenrania.changers.data.web.shared.BearerAuthHeaders
import com.zenrania.changers.data.web.shared.ServerConfig
import com.zenrania.changers.data.web.shared.WebClientBuilder
import com.zenrania.changers.data.web.user.IUserApi
import com.zenrania.changers.domain.model.profile.Profile
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.time.Duration
import java.time.LocalDate
import java.util.concurrent.Executor

/** The community tests' backend stand-in and the user logged in to it (a member that seed/community.json adds). */
class CommunityBackend {
    private val server = BackendServer.start(0).also { System.setProperty("changers.server", it.url()) }
    private val users = WebClientBuilder(ServerConfig.url("https://api.service.example/api/"))
        .createRetrofit(RuntimeEnvironment.getApplication()).create(IUserApi::class.java)

    init {
        // The seed's challenge, running today: the current challenge, whose teams a new post may address.
        val challenges = server.state().seedList("challenges")
        challenges.add(challenges[0].asJsonObject.deepCopy().apply {
            addProperty("id", 33)
            addProperty("start_date", LocalDate.now().minusDays(1).toString())
            addProperty("end_date", LocalDate.now().plusDays(1).toString())
        })
    }

    /** Logs the member in as the login does: the token, and the profile the server gives for it in the local store. */
    fun logIn(email: String) {
        val token = users.logUserIn(IUserApi.LogUserInRequestData(email, "Secret123", null)).execute().body()!!.data!!.token!!
        AuthTokenCache.write(token)
        ProfileDocumentMapper(App.couchbase).save(profile(token))
    }

    /** As [logIn], and the device account holding the token, as the login adds it (background work reads it there). */
    fun logInOnDevice(email: String) {
        logIn(email)
        val account = Account(email, "com.zenrania.changers.allianz")
        AccountManager.get(RuntimeEnvironment.getApplication()).apply {
            addAccountExplicitly(account, "Secret123", null)
            setAuthToken(account, "Full access", AuthTokenCache.load())
        }
    }

    /** The member's profile as the server has it now. */
    fun profileOf(email: String): Profile =
        profile(users.logUserIn(IUserApi.LogUserInRequestData(email, "Secret123", null)).execute().body()!!.data!!.token!!)

    private fun profile(token: String) = users.readProfile(BearerAuthHeaders.bearerHeader(token)).execute().body()!!.data!!

    /** The stand-in's state (its users, ...). */
    fun state() = server.state()

    fun stop() {
        ProfileDocumentMapper(App.couchbase).clear()
        SharedTimeStore.database.clearAll()
        SequenceStoreImpl.database.clearAll()
        AuthTokenCache.write("")
        System.clearProperty("changers.server")
        server.stop()
    }

    companion object {
        /** WorkManager running each worker at once on the calling thread, over an in-memory database. */
        fun directWorkManager() {
            val app = RuntimeEnvironment.getApplication()
            val direct = Executor { it.run() }
            val configuration = Configuration.Builder().setDefaultProcessName(app.packageName).setExecutor(direct).setTaskExecutor(direct).build()
            WorkManagerImpl.setDelegate(WorkManagerImpl(app, configuration, WorkManagerTaskExecutor(direct), true))
        }

        /** The device's network: with internet, or none. */
        fun online(online: Boolean) {
            val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
            val capabilities = ShadowNetworkCapabilities.newInstance()
            if (online) shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        }

        /** Runs the main looper (its frames too) while the web calls run, until [done] holds or 15 s pass. */
        fun idleUntil(done: () -> Boolean) {
            val end = System.currentTimeMillis() + 15_000
            while (!done() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
                Thread.sleep(10)
            }
        }

        /** The texts of the views with this id in the list's rows, top first. */
        fun RecyclerView.texts(id: Int): List<String> =
            (0 until childCount).mapNotNull { getChildAt(it).findViewById<TextView>(id)?.text?.toString() }
    }
}

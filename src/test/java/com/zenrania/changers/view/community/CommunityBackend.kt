package com.zenrania.changers.view.community

import android.accounts.Account
import android.accounts.AccountManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.work.Configuration
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import backend.BackendServer
import com.zenrania.changers.allianz.R
import com.zenrania.changers.app.App
import com.zenrania.changers.auth.AuthTokenCache
import com.zenrania.changers.data.accessors.TransactionRepository
import com.zenrania.changers.data.couchbase.SequenceStoreImpl
import com.zenrania.changers.data.couchbase.SharedTimeStore
import com.zenrania.changers.data.couchbase.TrackingStatusRepository
import com.zenrania.changers.data.couchbase.profile.ProfileDocumentMapper
import com.zenrania.changers.data.web.community.ICommunityApi
import com.zenrania.changers.data.web.shared.BearerAuthHeaders
import com.zenrania.changers.data.web.shared.ServerConfig
import com.zenrania.changers.data.web.shared.WebClientBuilder
import com.zenrania.changers.data.web.user.IUserApi
import com.zenrania.changers.domain.model.profile.Profile
import com.zenrania.changers.view.home.HomeActivity
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import retrofit2.Call
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import java.util.concurrent.Executor

/** The community tests' backend stand-in and the user logged in to it (a member that seed/community.json adds). */
class CommunityBackend {
    private val server = BackendServer.start(0).also { System.setProperty("changers.server", it.url()) }
    private val users = WebClientBuilder(ServerConfig.url("https://api.service.example/api/"))
        .createRetrofit(RuntimeEnvironment.getApplication()).create(IUserApi::class.java)
    private val community = WebClientBuilder(ServerConfig.url("https://api.community.example/api/"))
        .createRetrofit(RuntimeEnvironment.getApplication()).create(ICommunityApi::class.java)

    init {
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)") // Android sets it (link previews send it), the JVM doesn't
        forgetReads()
    }

    /**
     * The reads' times, the cached transactions and tracking sources, which live in App.couchbase and outlive each test's App: a read
     * of an earlier test that ended after its server stopped stamps a failure, and for a minute the same read
     * (e.g. Home's steps) would answer that test's cached transactions instead of asking the server.
     */
    private fun forgetReads() {
        SharedTimeStore.database.clearAll()
        SequenceStoreImpl.database.clearAll()
        TransactionRepository(App.couchbase).clear()
        TrackingStatusRepository(App.couchbase).clear()
    }

    /**
     * Logs the member in as the login does: the token, and the profile the server gives for it in the local store, read
     * just now (so Home's profile read, which clears the stored profile before saving it, doesn't race its other reads).
     */
    fun logIn(email: String) {
        val token = token(email)
        AuthTokenCache.write(token)
        ProfileDocumentMapper(App.couchbase).save(profile(token))
        SharedTimeStore.put("Profile", System.currentTimeMillis()) // the login's profile read stamps its time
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
    fun profileOf(email: String): Profile = profile(token(email))

    /** What another member does in the community (a like, a comment), sent as the app sends it. */
    fun <T> asMember(email: String, call: ICommunityApi.(String) -> Call<T>): T = community.call(BearerAuthHeaders.bearerHeader(token(email))).execute().body()!!

    private fun token(email: String) = users.logUserIn(IUserApi.LogUserInRequestData(email, "Secret123", null)).execute().body()!!.data!!.token!!

    private fun profile(token: String) = users.readProfile(BearerAuthHeaders.bearerHeader(token)).execute().body()!!.data!!

    /** The stand-in's state, for a test to change its seed or read what the requests did. */
    fun state() = server.state()

    /** The member's activities as the server lists them now (its transactions, newest first). */
    fun activitiesOf(email: String): List<JsonObject> {
        val token = users.logUserIn(IUserApi.LogUserInRequestData(email, "Secret123", null)).execute().body()!!.data!!.token!!
        val url = URL(ServerConfig.url("https://activity.service.example/api/statistics/users/${profile(token).user.id}/transactions"))
        val connection = url.openConnection() as HttpURLConnection
        connection.setRequestProperty("Authorization", BearerAuthHeaders.bearerHeader(token))
        return JsonParser.parseString(connection.inputStream.reader().readText()).asJsonObject.getAsJsonArray("data").map { it.asJsonObject }
    }

    fun stop() {
        App.prefs.newNotifications = 0 // Home keeps the unread count in App.prefs, which outlives each test's App
        App.prefs.isPickingLocation = false // a picker Home started and no resume followed would skip the next Home's refresh
        ProfileDocumentMapper(App.couchbase).clear()
        forgetReads()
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

        /** Home as the app opens it after login, once its wheel shows the activities one can start. */
        fun openHome(): HomeActivity {
            val home = Robolectric.buildActivity(HomeActivity::class.java, HomeActivity.newIntent(RuntimeEnvironment.getApplication(), false))
                .setup().visible().get()
            idleUntil { home.findViewById<View>(R.id.wheel_button_walk) != null }
            return home
        }

        /** The texts of the views with this id in the list's rows, top first. */
        fun RecyclerView.texts(id: Int): List<String> =
            (0 until childCount).mapNotNull { getChildAt(it).findViewById<TextView>(id)?.text?.toString() }

        /** The non-empty texts shown in a view and the views inside it, depth first. */
        fun View.visibleTexts(): List<String> = if (visibility != View.VISIBLE) emptyList() else when (this) {
            is TextView -> listOf(text.toString()).filter { it.isNotEmpty() }
            is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).visibleTexts() }
            else -> emptyList()
        }
    }
}

/**
 * The backend stand-in for a whole test class, started in its @BeforeClass: before Robolectric creates App, whose SDKs
 * read changers.server as they are set up.
 */
object ClassBackend {
    lateinit var server: BackendServer

    fun start() {
        server = BackendServer.start(0)
        System.setProperty("changers.server", server.url())
    }

    fun stop() {
        System.clearProperty("changers.server")
        server.stop()
    }
}

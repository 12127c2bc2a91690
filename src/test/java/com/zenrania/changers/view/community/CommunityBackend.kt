package com.zenrania.changers.view.community

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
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
import java.time.Duration

/** The community tests' backend stand-in and the user logged in to it (a member that seed/community.json adds). */
class CommunityBackend {
    private val server = BackendServer.start(0).also { System.setProperty("changers.server", it.url()) }
    private val users = WebClientBuilder(ServerConfig.url("https://api.service.example/api/"))
        .createRetrofit(RuntimeEnvironment.getApplication()).create(IUserApi::class.java)

    /** Logs the member in as the login does: the token, and the profile the server gives for it in the local store. */
    fun logIn(email: String) {
        val token = users.logUserIn(IUserApi.LogUserInRequestData(email, "Secret123", null)).execute().body()!!.data!!.token!!
        AuthTokenCache.write(token)
        ProfileDocumentMapper(App.couchbase).save(profile(token))
    }

    /** The member's profile as the server has it now. */
    fun profileOf(email: String): Profile =
        profile(users.logUserIn(IUserApi.LogUserInRequestData(email, "Secret123", null)).execute().body()!!.data!!.token!!)

    private fun profile(token: String) = users.readProfile(BearerAuthHeaders.bearerHeader(token)).execute().body()!!.data!!

    fun stop() {
        ProfileDocumentMapper(App.couchbase).clear()
        SharedTimeStore.database.clearAll()
        SequenceStoreImpl.database.clearAll()
        AuthTokenCache.write("")
        System.clearProperty("changers.server")
        server.stop()
    }

    companion object {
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

        /** The non-empty texts shown in a view and the views inside it, depth first. */
        fun View.visibleTexts(): List<String> = if (visibility != View.VISIBLE) emptyList() else when (this) {
            is TextView -> listOf(text.toString()).filter { it.isNotEmpty() }
            is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).visibleTexts() }
            else -> emptyList()
        }
    }
}

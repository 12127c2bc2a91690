package com.zenrania.changers.view.undefinedjourneys

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import com.google.gson.JsonParser
import com.zenrania.changers.allianz.R
import com.zenrania.changers.app.App
import com.zenrania.changers.auth.AuthTokenCache
import com.zenrania.changers.data.couchbase.SequenceStoreImpl
import com.zenrania.changers.data.couchbase.SharedTimeStore
import com.zenrania.changers.data.couchbase.profile.ProfileDocumentMapper
import com.zenrania.changers.data.web.shared.BearerAuthHeaders
import com.zenrania.changers.data.web.shared.ServerConfig
import com.zenrania.changers.data.web.shared.WebClientBuilder
import com.zenrania.changers.data.web.user.IUserApi
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL

/** The automatically detected journeys still needing a type (UndefinedListActivity) against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class UndefinedListActivityTest {
    private lateinit var server: BackendServer
    private lateinit var token: String
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun logIn() {
        server = BackendServer.start(0)
        System.setProperty("changers.server", server.url())
        val api = WebClientBuilder(ServerConfig.url("https://api.service.example/api/")).createRetrofit(app)
            .create(IUserApi::class.java)
        api.createUser(IUserApi.CreateUserRequestData("Ann", "Lee", "ann@examplecorp.example", "Secret123", "", null, false, "")).execute()
        token = api.logUserIn(IUserApi.LogUserInRequestData("ann@examplecorp.example", "Secret123", null))
            .execute().body()!!.data!!.token!!
        AuthTokenCache.write(token)
        ProfileDocumentMapper(App.couchbase).save(api.readProfile(BearerAuthHeaders.bearerHeader(token)).execute().body()!!.data!!)
    }

    @After
    fun stop() {
        ProfileDocumentMapper(App.couchbase).clear()
        AuthTokenCache.write("")
        SharedTimeStore.database.clearAll()
        SequenceStoreImpl.database.clearAll()
        System.clearProperty("changers.server")
        server.stop()
    }

    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
            Thread.sleep(10)
        }
    }

    /** The distances (km) of the journeys the server still holds open for the user. */
    private fun openOnServer(): List<Double> {
        val url = URL(ServerConfig.url("https://activity.service.example/api/motion-tag/journeys/list/20/0/"))
        val connection = url.openConnection() as HttpURLConnection
        connection.setRequestProperty("Authorization", BearerAuthHeaders.bearerHeader(token))
        val data = JsonParser.parseString(connection.inputStream.reader().readText()).asJsonObject.getAsJsonArray("data")
        return data.map { it.asJsonObject.get("distance").asDouble }
    }

    private fun open(): UndefinedListActivity =
        Robolectric.buildActivity(UndefinedListActivity::class.java, UndefinedListActivity.newIntent(app)).setup().get()

    private fun UndefinedListActivity.list() =
        fragment.requireView().findViewById<RecyclerView>(R.id.fragment_undefinedJourneyList_list)

    /** The journey rows, each bound by scrolling to it, once the list shows [count] journeys. */
    private fun UndefinedListActivity.rows(count: Int): List<View> {
        val rows = ArrayList<View>()
        idleUntil {
            rows.clear()
            for (i in 0 until (list().adapter?.itemCount ?: 0)) {
                list().scrollToPosition(i)
                shadowOf(Looper.getMainLooper()).idle()
                list().findViewHolderForAdapterPosition(i)?.itemView
                    ?.takeIf { it.findViewById<View?>(R.id.fragment_undefinedjourney_distance) != null }?.let { rows.add(it) }
            }
            rows.size >= count && !list().isAnimating
        }
        return rows
    }

    /** The journey rows' distance texts (each once: a page can arrive twice). */
    private fun UndefinedListActivity.distances(count: Int): List<String> =
        rows(count).map { it.findViewById<TextView>(R.id.fragment_undefinedjourney_distance).text.toString() }.distinct()

    /** Clicks the view [id] in the journey row of the given distance text. */
    private fun UndefinedListActivity.click(distance: String, id: Int) {
        rows(1).first { it.findViewById<TextView>(R.id.fragment_undefinedjourney_distance).text == distance }
            .findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun UndefinedListActivity.snackbarAction(): View =
        findViewById<ViewGroup>(R.id.activity_undefinedList_coordinatorLayout).findViewById(R.id.snackbar_action)

    @Test
    fun acceptingAJourneysGuessDefinesItOnceTheSnackbarCloses() {
        val screen = open()
        assertEquals(listOf("20.0", "6.0"), screen.distances(2))

        screen.click("20.0", R.id.undefinedMenu_accept)

        assertEquals(listOf("6.0"), screen.distances(1))
        assertEquals(listOf(6.0, 20.0), openOnServer().sorted())
        idleUntil { openOnServer().size == 1 }
        assertEquals(listOf(6.0), openOnServer())
    }

    @Test
    fun discardingDeletesTheJourneyAndUndoSendsNothing() {
        val screen = open()
        screen.distances(2)

        screen.click("6.0", R.id.menu_discard)
        screen.snackbarAction().performClick()
        assertEquals(listOf("20.0", "6.0"), screen.distances(2))
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10))
        assertEquals(listOf(6.0, 20.0), openOnServer().sorted())

        screen.click("6.0", R.id.menu_discard)
        idleUntil { openOnServer().size == 1 }
        assertEquals(listOf(20.0), openOnServer())
    }
}

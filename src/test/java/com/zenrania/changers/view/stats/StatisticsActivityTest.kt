package com.zenrania.changers.view.stats

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.BackendServer
import com.google.gson.JsonParser
import com.zenrania.changers.allianz.R
import com.zenrania.changers.app.App
import com.zenrania.changers.auth.AuthTokenCache
import com.zenrania.changers.data.charity.ChallengeMapper
import com.zenrania.changers.data.charity.UserStatisticsDao
import com.zenrania.changers.data.couchbase.SequenceStoreImpl
import com.zenrania.changers.data.couchbase.SharedTimeStore
import com.zenrania.changers.data.couchbase.profile.ProfileDocumentMapper
import com.zenrania.changers.data.repository.profile.ProfileRepository
import com.zenrania.changers.data.web.shared.ServerConfig
import com.zenrania.changers.data.web.shared.WebClientBuilder
import com.zenrania.changers.data.web.user.IUserApi
import com.zenrania.changers.view.community.CommunityActivity
import org.joda.time.LocalDate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.zenrania.changers.view.community.CommunityBackend.Companion.idleUntil

/** The Statistics tab, opened from the bottom navigation, against the backend stand-in's StatisticsRoutes. */
@RunWith(RobolectricTestRunner::class)
class StatisticsActivityTest {
    private lateinit var server: BackendServer
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        clearCaches() // what earlier tests of the JVM left (failure times, cached entities)
        server = BackendServer.start(0)
        System.setProperty("changers.server", server.url())
    }

    @After
    fun stop() {
        System.clearProperty("changers.server")
        server.stop()
        clearCaches()
    }

    private fun clearCaches() {
        AuthTokenCache.write("")
        ProfileDocumentMapper(App.couchbase).clear()
        UserStatisticsDao(App.couchbase).clear()
        ChallengeMapper(App.couchbase).clear()
        SharedTimeStore.database.clearAll()
        SequenceStoreImpl.database.clearAll()
    }

    /** Idles the main looper while the web calls run, until [done] holds (or 15 s pass). */

    private fun ViewGroup.texts() = (0 until childCount).map { (getChildAt(it) as TextView).text.toString() }

    /** Registers an Example Corp member; answers the app's Retrofit for the api host and the member's token. */
    private fun register(firstname: String, email: String): Pair<retrofit2.Retrofit, String> {
        val retrofit = WebClientBuilder(ServerConfig.url("https://api.service.example/api/")).createRetrofit(app)
        val users = retrofit.create(IUserApi::class.java)
        users.createUser(IUserApi.CreateUserRequestData(firstname, "Lee", email, "secret123", "green-commute", null, true, "")).execute()
        return retrofit to users.logUserIn(IUserApi.LogUserInRequestData(email, "secret123", null)).execute().body()!!.data!!.token!!
    }

    /**
     * Ann (Example Corp) logged in with her profile cached as ProfileRepository keeps it, on the tab
     * reached from Community, since Home with a profile stops at Pusher Beams (README, known gaps).
     */
    private fun openAsAnn(): StatisticsActivity {
        val (retrofit, token) = register("Ann", "ann@examplecorp.example")
        AuthTokenCache.write(token)
        ProfileRepository(AuthTokenCache, App.couchbase, retrofit).read()
        // A challenge running today: the screen draws once both the statistics and the challenges have come.
        server.state().seedList("challenges").add(JsonParser.parseString("""{"id": 32, "organisation_id": 2, "state_id": 2,
            "type": 1, "name": "Winter", "start_date": "${LocalDate.now().minusDays(1)}", "end_date": "${LocalDate.now().plusDays(1)}"}"""))

        val community = Robolectric.buildActivity(CommunityActivity::class.java).setup().get()
        community.findViewById<View>(R.id.bottomnav_statistics).performClick()
        return Robolectric.buildActivity(StatisticsActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
    }

    @Test
    fun theStatisticsTabShowsTheLoggedInUsersServedNumbers() {
        val screen = openAsAnn()
        val years = screen.findViewById<ViewGroup>(R.id.page_fragmentstatistics_yearSegmentedGroup)
        idleUntil { years.childCount > 0 }
        assertEquals(listOf("2025", "2026"), years.texts())

        years.getChildAt(0).performClick()
        val distance = screen.findViewById<TextView>(R.id.page_fragmentstatistics_distance)
        idleUntil { distance.text.toString() == "Total 5.2 km" }
        assertEquals("Total 5.2 km", distance.text.toString())
        assertEquals("Your mobility CO2 balance 2025", screen.findViewById<TextView>(R.id.page_fragmentstatistics_co2Balance_label).text.toString())
        assertEquals("0.90 kg", screen.findViewById<TextView>(R.id.page_fragmentstatistics_co2Savings).text.toString())
        val rows = screen.findViewById<ViewGroup>(R.id.page_fragmentstatistics_distancesLayout)
        val cycling = (0 until rows.childCount).map { rows.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.item_activitysplit_activityLabel).text == "Track screen cycle" }
        assertEquals("5.2 km", cycling.findViewById<TextView>(R.id.item_activitysplit_distance).text.toString())
    }

    /**
     * Ben, Ann's colleague, walked 0.9 km this year: the company tab sums both (Ann: 4.8 km cycling, 1.5 km walking).
     * The seed's other Example Corp members (whose activities are dated from today) leave the state first.
     */
    @Test
    fun theCompanyTabShowsTheOrganisationsTotals() {
        synchronized(server.state()) { server.state().users.values.removeIf { it["organisation_id"].asLong == 2L } }
        register("Ben", "ben@examplecorp.example")
        val screen = openAsAnn()
        val tabs = screen.findViewById<ViewGroup>(R.id.page_fragmentstatistics_segmentedGroup)
        val distance = screen.findViewById<TextView>(R.id.page_fragmentstatistics_distance)
        idleUntil { distance.text.toString() == "Total 6.3 km" }

        tabs.getChildAt(1).performClick()
        idleUntil { distance.text.toString() == "Total 7.2 km" }
        assertEquals("Total 7.2 km", distance.text.toString())
        assertEquals("1.2 kg", screen.findViewById<TextView>(R.id.page_fragmentstatistics_co2Savings).text.toString())
        assertEquals(app.getString(R.string.company), (tabs.getChildAt(1) as TextView).text.toString())
    }
}

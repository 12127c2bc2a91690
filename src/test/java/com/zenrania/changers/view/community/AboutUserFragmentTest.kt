/*
 * Tests that AboutUserFragment, the sheet showing another member, opens from two places: a row on
 * the organisation leaderboard and a post author's name on the community timeline. Each test logs
 * Mia in against a fresh CommunityBackend in start() and stops it in stop(). It then drives the
 * real activity and waits in sheet() until the sheet's CO2 figure is filled before it reads any
 * texts. The leaderboard test works out its expected totals from Tom's activities as the server
 * lists them, so its assertions follow the seed data rather than fixed numbers.
 */
package com.zenrania.changers.view.community

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.zenrania.changers.allianz.R
import com.zenrania.changers.view.challenge.leaderboard.LeaderboardActivity
import com.zenrania.changers.view.challenge.leaderboard.LeaderboardActivityTest.Companion.board
import com.zenrania.changers.view.community.CommunityBackend.Companion.idleUntil
import com.zenrania.changers.view.community.CommunityBackend.Companion.texts
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.LocalDate

/** Another user's sheet (AboutUserFragment), from a challenge board and from the community timeline. */
@RunWith(RobolectricTestRunner::class)
class AboutUserFragmentTest {
    private lateinit var backend: CommunityBackend
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        backend = CommunityBackend()
        backend.logIn("mia@examplecorp.example")
    }

    @After
    fun stop() = backend.stop()

    /** The sheet's view, once its figures are shown. */
    private fun sheet(fragments: FragmentManager): View {
        // The looper is flushed first so the transaction that adds the sheet has run; without
        // this, findFragmentByTag could return null and the !! would throw.
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = fragments.findFragmentByTag("AboutUserFragment")!!.requireView()
        // The CO2 text marks the sheet as ready because it stays empty until the figures arrive.
        // idleUntil gives up after 15 s, and the assertions then fail on empty texts.
        idleUntil { sheet.findViewById<TextView>(R.id.page_fragmentstatistics_co2Balance).text.isNotEmpty() }
        return sheet
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun aCompetitorsRowOnTheBoardOpensTheirSheetWithTheirFigures() {
        val screen = Robolectric.buildActivity(LeaderboardActivity::class.java, LeaderboardActivity.newOrganisationIntent(app)).setup().get()
        board(screen).getChildAt(0).performClick()
        // Here the sheet is found in the child fragment manager of the activity's first fragment,
        // while the timeline test finds it in the activity's own manager.
        val sheet = sheet(screen.supportFragmentManager.fragments[0].childFragmentManager)
        // Tom's year as the server holds it (a ride 3 days ago, a walk 50 days ago, his week of
        // steps: those of them in this year), his team and his forest
        val year = backend.activitiesOf("tom@examplecorp.example").filter { it["start_time"].asString.startsWith("${LocalDate.now().year}-") }
        // "%.1f" rounds to one decimal: savings of 1.24 and 0.5 sum to 1.74, which is shown as
        // "1.7 kg co2 savings".
        assertEquals(String.format("%.1f kg co2 savings", year.sumOf { it["co2_avoided"].asDouble }), sheet.text(R.id.page_fragmentstatistics_co2Balance))
        // Quantities are summed in metres and divided by 1000: 12500 and 3000 give "Total 15.5
        // km".
        assertEquals(String.format("Total %.1f km", year.sumOf { it["quantity"].asDouble } / 1000), sheet.text(R.id.page_fragmentstatistics_distance))
        assertEquals("Tom", sheet.text(R.id.aboutUserFragment_userName))
        assertEquals("Engineering", sheet.text(R.id.aboutUserFragment_userTeams))
        assertEquals("User Tom forest", sheet.text(R.id.aboutUserFragment_treesLabel))
    }

    @Test
    @Config(qualifiers = "w360dp-h800dp") // tall enough for both posts of the timeline
    fun aPostsAuthorOnTheTimelineOpensTheirSheet() {
        val screen = Robolectric.buildActivity(CommunityActivity::class.java, CommunityActivity.createIntent(app)).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.community_fragment_recyclerView)
        // The index found by texts() matches the child position only while every row has a
        // username view, because texts() drops rows that lack one.
        idleUntil { list.texts(R.id.item_postlist_username).contains("Tom Weber") }
        list.getChildAt(list.texts(R.id.item_postlist_username).indexOf("Tom Weber"))
            .findViewById<View>(R.id.item_postlist_username).performClick()
        val sheet = sheet(screen.supportFragmentManager)
        assertEquals("Tom", sheet.text(R.id.aboutUserFragment_userName))
        // The label carries the current year, so the expected text is built from LocalDate.now().
        assertEquals("How Tom travels ${LocalDate.now().year}", sheet.text(R.id.page_fragmentstatistics_distance_label))
    }
}

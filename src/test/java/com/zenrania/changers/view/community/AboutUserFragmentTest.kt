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
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = fragments.findFragmentByTag("AboutUserFragment")!!.requireView()
        idleUntil { sheet.findViewById<TextView>(R.id.page_fragmentstatistics_co2Balance).text.isNotEmpty() }
        return sheet
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun aCompetitorsRowOnTheBoardOpensTheirSheetWithTheirFigures() {
        val screen = Robolectric.buildActivity(LeaderboardActivity::class.java, LeaderboardActivity.newOrganisationIntent(app)).setup().get()
        board(screen).getChildAt(0).performClick()
        val sheet = sheet(screen.supportFragmentManager.fragments[0].childFragmentManager)
        // Tom's year: 12 km cycled 3 days ago and 3 km walked 50 days ago (when in this year), his team
        // and his forest
        val walked = LocalDate.now().minusDays(50).year == LocalDate.now().year
        assertEquals(if (walked) "2.6 kg co2 savings" else "2.1 kg co2 savings", sheet.text(R.id.page_fragmentstatistics_co2Balance))
        assertEquals(if (walked) "Total 15.0 km" else "Total 12.0 km", sheet.text(R.id.page_fragmentstatistics_distance))
        assertEquals("Tom", sheet.text(R.id.aboutUserFragment_userName))
        assertEquals("Engineering", sheet.text(R.id.aboutUserFragment_userTeams))
        assertEquals("User Tom forest", sheet.text(R.id.aboutUserFragment_treesLabel))
    }

    @Test
    @Config(qualifiers = "w360dp-h800dp") // tall enough for both posts of the timeline
    fun aPostsAuthorOnTheTimelineOpensTheirSheet() {
        val screen = Robolectric.buildActivity(CommunityActivity::class.java, CommunityActivity.createIntent(app)).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.community_fragment_recyclerView)
        idleUntil { list.texts(R.id.item_postlist_username).contains("Tom Weber") }
        list.getChildAt(list.texts(R.id.item_postlist_username).indexOf("Tom Weber"))
            .findViewById<View>(R.id.item_postlist_username).performClick()
        val sheet = sheet(screen.supportFragmentManager)
        assertEquals("Tom", sheet.text(R.id.aboutUserFragment_userName))
        assertEquals("How Tom travels ${LocalDate.now().year}", sheet.text(R.id.page_fragmentstatistics_distance_label))
    }
}

package com.zenrania.changers.view.challenge.leaderboard

import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenrania.changers.allianz.R
import com.zenrania.changers.view.community.CommunityBackend
import com.zenrania.changers.view.community.CommunityBackend.Companion.idleUntil
import com.zenrania.changers.view.community.CommunityBackend.Companion.texts
import com.zenrania.changers.view.home.HomeActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The current challenge's boards, ranked by the stand-in from what its users recorded in the challenge's period. */
@RunWith(RobolectricTestRunner::class)
class LeaderboardActivityTest {
    private lateinit var backend: CommunityBackend
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        backend = CommunityBackend()
    }

    @After
    fun stop() = backend.stop()

    /** Opens a board and waits for its rows. */
    private fun board(intent: Intent): RecyclerView = board(Robolectric.buildActivity(LeaderboardActivity::class.java, intent).setup().get())

    private fun board(screen: LeaderboardActivity): RecyclerView {
        val list = screen.findViewById<RecyclerView>(R.id.fragment_leaderboard_recyclerView)
        idleUntil { list.childCount > 0 }
        return list
    }

    @Test
    fun theOrganisationTeamTypeAndTeamBoardsRankWhatTheMembersRecorded() {
        backend.logIn("mia@examplecorp.example")
        // Home's challenge widget: Mia's row opens the organisation's board, her team's the Departments'.
        val home = Robolectric.buildActivity(HomeActivity::class.java, HomeActivity.newIntent(app, false)).setup().get()
        val ranks = home.findViewById<ViewGroup>(R.id.view_challenge_rank_linearLayout)
        idleUntil { ranks.childCount == 2 }

        // In the current challenge Tom cycled 12 km (2.1 kg CO2), Mia walked 2 km (0.35 kg).
        ranks.getChildAt(0).performClick()
        assertEquals(listOf("Tom", "Mia"), board(shadowOf(app).nextStartedActivity).texts(R.id.item_leaderboard_userFirstName))

        ranks.getChildAt(1).performClick()
        val teams = board(shadowOf(app).nextStartedActivity)
        assertEquals(listOf("Engineering", "Sales"), teams.texts(R.id.item_leaderboard_userFirstName))
        assertEquals(listOf("1st", "2nd"), teams.texts(R.id.item_leaderboard_ranking))

        teams.getChildAt(1).performClick()
        assertEquals(listOf("Mia"), board(shadowOf(app).nextStartedActivity).texts(R.id.item_leaderboard_userFirstName))
    }

    @Test
    fun aCompetitorsRowOpensTheirSheetWithTheirFigures() {
        backend.logIn("mia@examplecorp.example")
        val screen = Robolectric.buildActivity(LeaderboardActivity::class.java, LeaderboardActivity.newOrganisationIntent(app)).setup().get()
        board(screen).getChildAt(0).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = screen.supportFragmentManager.fragments[0].childFragmentManager.findFragmentByTag("AboutUserFragment")!!.requireView()
        val balance = sheet.findViewById<TextView>(R.id.page_fragmentstatistics_co2Balance)
        idleUntil { balance.text.isNotEmpty() }
        // Tom's year: 12 km cycled and 3 km walked, in his team and with his trees
        assertEquals("2.6 kg co2 savings", balance.text.toString())
        assertEquals("Total 15.0 km", sheet.findViewById<TextView>(R.id.page_fragmentstatistics_distance).text.toString())
        assertEquals("Tom", sheet.findViewById<TextView>(R.id.aboutUserFragment_userName).text.toString())
        assertEquals("Engineering", sheet.findViewById<TextView>(R.id.aboutUserFragment_userTeams).text.toString())
        assertEquals("User Tom forest", sheet.findViewById<TextView>(R.id.aboutUserFragment_treesLabel).text.toString())
    }
}

package com.zenrania.changers.view.challenge.leaderboard

import android.content.Intent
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

    companion object {
        /** Opens a board and waits for its rows. */
        fun board(intent: Intent): RecyclerView = board(Robolectric.buildActivity(LeaderboardActivity::class.java, intent).setup().get())

        fun board(screen: LeaderboardActivity): RecyclerView {
            val list = screen.findViewById<RecyclerView>(R.id.fragment_leaderboard_recyclerView)
            idleUntil { list.childCount > 0 }
            return list
        }
    }

    @Test
    fun theOrganisationTeamTypeAndTeamBoardsRankWhatTheMembersRecorded() {
        backend.logIn("mia@examplecorp.example")
        // Home's challenge widget: Mia's row opens the organisation's board, her team's the Departments'.
        val home = Robolectric.buildActivity(HomeActivity::class.java, HomeActivity.newIntent(app, false)).setup().get()
        idleUntil { home.findViewById<ViewGroup>(R.id.view_challenge_rank_linearLayout)?.childCount == 2 }
        val ranks = home.findViewById<ViewGroup>(R.id.view_challenge_rank_linearLayout)

        // In the current challenge Tom cycled 12 km (2.1 kg CO2), Mia walked 2 km (0.35 kg).
        ranks.getChildAt(0).performClick()
        assertEquals(listOf("Tom", "Mia"), board(shadowOf(app).nextStartedActivity).texts(R.id.item_leaderboard_userFirstName))

        ranks.getChildAt(1).performClick()
        val teams = board(shadowOf(app).nextStartedActivity)
        assertEquals(listOf("Engineering", "Sales"), teams.texts(R.id.item_leaderboard_userFirstName))
        assertEquals(listOf("1st", "2nd"), teams.texts(R.id.item_leaderboard_ranking))

        teams.getChildAt(1).performClick()
        assertEquals(listOf("Mia"), board(shadowOf(app).nextStartedActivity).texts(R.id.item_leaderboard_userFirstName))

        // A team Mia is not in: its own board, under its name.
        teams.getChildAt(0).performClick()
        val engineering = Robolectric.buildActivity(LeaderboardActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        assertEquals(listOf("Tom"), board(engineering).texts(R.id.item_leaderboard_userFirstName))
        assertEquals("Engineering", engineering.findViewById<TextView>(R.id.toolbar_title).text.toString())
    }
}

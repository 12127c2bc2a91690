package com.zenrania.changers.view.challenge.barwidget

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zenrania.changers.allianz.R
import com.zenrania.changers.view.challenge.ChallengeResultsActivity
import com.zenrania.changers.view.challenge.PreviousChallengesFragment
import com.zenrania.changers.view.community.CommunityBackend
import com.zenrania.changers.view.community.CommunityBackend.Companion.idleUntil
import com.zenrania.changers.view.community.CommunityBackend.Companion.visibleTexts
import com.zenrania.changers.view.home.HomeActivity
import org.joda.time.LocalDate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Home's challenge widget for the current challenge, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class CurrentChallengeFragmentTest {
    private lateinit var backend: CommunityBackend
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        backend = CommunityBackend()
    }

    @After
    fun stop() = backend.stop()

    @Test
    fun homeShowsTheChallengesRanksAndBarsAndLinksToAllResults() {
        backend.logIn("mia@examplecorp.example")
        val home = Robolectric.buildActivity(HomeActivity::class.java, HomeActivity.newIntent(app, false)).setup().get()
        idleUntil { home.findViewById<ViewGroup>(R.id.view_challenge_myResults)?.childCount ?: 0 > 0 }

        // The running challenge's period (two weeks back to two weeks on, ending at that day's start) and Mia's rank
        fun header(id: Int) = home.findViewById<TextView>(id).text.toString()
        assertEquals("${LocalDate.now().minusDays(14).toString("dd MMM")} – ${LocalDate.now().plusDays(14).toString("dd MMM")}",
            header(R.id.home_challenge_results_header_durationValue))
        assertEquals("13 days to go", header(R.id.home_challenge_results_header_daysToGo))
        assertEquals("Your rank: 2", header(R.id.home_challenge_results_header_rank))
        // Mia (2nd, 0.35 kg walked this challenge) and her team Sales (2nd of the Departments)
        assertEquals(listOf("2", "Mia", "0.35", "2", "Sales", "0.35"),
            home.findViewById<View>(R.id.view_challenge_rank_linearLayout).visibleTexts())
        // Her savings and the organisation's, each total and a bar per activity group (walking,
        // cycling, public transport, custom activities, trees), then the link to all results; the
        // organisation walked Mia's 0.35 kg and Tom's week of steps (7.47 kg) and cycled Tom's 2.1 kg
        val mine = home.findViewById<ViewGroup>(R.id.view_challenge_myResults)
        assertEquals(listOf("Challenge widget your co2 savings", "0.35 kg", "0.35 kg", "0 kg", "0 kg", "0 kg", "0 kg",
            "See all challenge results"), mine.visibleTexts())
        home.findViewById<View>(R.id.view_challenge_radio_company).performClick()
        assertEquals(listOf("Challenge widget we all together", "9.9 kg", "7.8 kg", "2.1 kg", "0 kg", "0 kg", "0 kg",
            "See all challenge results"), home.findViewById<View>(R.id.view_challenge_companyResults).visibleTexts())

        (mine.findViewById<View>(R.id.view_challengeResultsFooter_link).parent as View).performClick()
        val results = Robolectric.buildActivity(ChallengeResultsActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        assertTrue(results.supportFragmentManager.findFragmentById(R.id.challengeResults_previousChallengesFragment) is PreviousChallengesFragment)
    }
}

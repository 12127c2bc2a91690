package com.zenrania.changers.view.challenge

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenrania.changers.allianz.R
import com.zenrania.changers.domain.model.statistics.Challenge
import com.zenrania.changers.view.community.CommunityBackend
import com.zenrania.changers.view.community.CommunityBackend.Companion.idleUntil
import com.zenrania.changers.view.community.CommunityBackend.Companion.visibleTexts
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

/** The ended challenge's screen and the results screen its link opens. */
@RunWith(RobolectricTestRunner::class)
class ChallengeEndedActivityTest {
    private lateinit var backend: CommunityBackend
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        backend = CommunityBackend()
    }

    @After
    fun stop() = backend.stop()

    /** The list's row of the ended challenge. */
    private fun RecyclerView.challengeRow() =
        (0 until childCount).map { getChildAt(it) }.first { it.findViewById<View>(R.id.item_previousChallenges_expander) != null }

    @Test
    fun anEndedChallengeShowsTheRankAndItsLinkListsThePreviousChallenges() {
        backend.logIn("mia@examplecorp.example")
        // The intent PromptCoordinator builds for the seed's ended challenge, in which Mia cycled 8 km
        // (1.4 kg CO2) and Tom walked 3 km (0.5 kg).
        val ended = Robolectric.buildActivity(ChallengeEndedActivity::class.java,
            ChallengeEndedActivity.createIntent(app, Challenge(id = 31))).setup().get()
        val rank = ended.findViewById<TextView>(R.id.challengeEndedActivity_yourRank)
        idleUntil { rank.text.isNotEmpty() }
        assertEquals("Your rank is 1", rank.text.toString())

        ended.findViewById<View>(R.id.challengeEndedActivity_showResults_Link).performClick()
        assertTrue(ended.isFinishing)
        val results = Robolectric.buildActivity(ChallengeResultsActivity::class.java, shadowOf(app).nextStartedActivity)
            .setup().get()
        val list = results.findViewById<RecyclerView>(R.id.fragment_previousChallenges_recyclerView)
        idleUntil { list.childCount > 2 }
        // The seed's challenges are less than a page: the list ends with its last challenge, not a load-more row.
        idleUntil { list.adapter!!.getItemViewType(list.adapter!!.itemCount - 1) == 2 }
        assertEquals(2, list.adapter!!.getItemViewType(list.adapter!!.itemCount - 1))
        // The ended challenge (the current one isn't listed): the organisation's CO2 balance, then,
        // expanded, the organisation's users by rank and its team types.
        assertEquals("1.9 kg CO₂", list.challengeRow().visibleTexts()[1])
        list.challengeRow().findViewById<View>(R.id.item_previousChallenges_expander).performClick()
        idleUntil { list.challengeRow().visibleTexts().contains("Departments") }
        assertEquals(listOf("examplecorp", "M", "Mia", "1st", "1.4 kg CO₂", "T", "Tom", "2nd", "0.50 kg CO₂", "Departments", "1.9 kg CO₂"),
            list.challengeRow().visibleTexts().drop(2))
    }
}

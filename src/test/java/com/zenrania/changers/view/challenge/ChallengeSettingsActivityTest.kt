/*
 * Drives ChallengeSettingsActivity against CommunityBackend for two kinds of user. A member of a
 * challenge with teams changes team through the organisation entity picker, and a user with no
 * challenge joins one by its code. pick opens a fresh screen on each call, checks the team shown,
 * chooses a picker row and presses continue, so each call sees what the previous call saved. The
 * code test checks that an unknown code keeps the screen open with an error, and that a known code
 * closes it and changes the user's organisation.
 */
package com.zenrania.changers.view.challenge

import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.google.android.material.textfield.TextInputLayout
import com.zenrania.changers.allianz.R
import com.zenrania.changers.view.community.CommunityBackend
import com.zenrania.changers.view.community.CommunityBackend.Companion.idleUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The challenge settings, as the challenge widget and the More screen open them, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class ChallengeSettingsActivityTest {
    private lateinit var backend: CommunityBackend
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        backend = CommunityBackend()
    }

    @After
    fun stop() = backend.stop()

    private fun open() = Robolectric.buildActivity(ChallengeSettingsActivity::class.java,
        ChallengeSettingsActivity.createIntent(app)).setup().get()

    /** Opens the settings, checks the team shown for the team type, picks an option and continues. */
    private fun pick(shown: String, option: Int) {
        val screen = open()
        val spinner = screen.findViewById<EditText>(R.id.item_challengeTeamSettings_spinner)
        assertEquals(shown, spinner.text.toString())
        spinner.performClick()
        // The picker dialog is added through a fragment transaction that runs on the main looper,
        // so the looper is drained before the lookup.
        shadowOf(Looper.getMainLooper()).idle()
        // The picker is attached to the screen's first fragment, not to the activity, and is found
        // there by its tag.
        val picker = screen.supportFragmentManager.fragments[0].childFragmentManager
            .findFragmentByTag("organisation_entity_picker") as DialogFragment
        val list = (picker.dialog as AlertDialog).listView
        // performItemClick takes a row view, a position and an id; the adapter's own view for that
        // position is passed, with the position also used as the id.
        list.performItemClick(list.adapter.getView(option, null, list), option, option.toLong())
        screen.findViewById<TextView>(R.id.fragment_challengeSettingsWithTeams_continueButton).performClick()
        // Saving the choice takes a backend round trip, so the test waits until the screen
        // finishes.
        idleUntil { screen.isFinishing }
        assertTrue(screen.isFinishing)
    }

    @Test
    fun aMemberSwitchesLeavesAndJoinsATeam() {
        backend.logIn("mia@examplecorp.example")
        pick("Sales", 2) // switches to Engineering: leaves Sales, joins Engineering
        pick("Engineering", 0) // no team: leaves Engineering
        pick("", 1) // joins Sales
        // A fresh screen reads the team back, so this shows what the last pick saved.
        assertEquals("Sales", open().findViewById<EditText>(R.id.item_challengeTeamSettings_spinner).text.toString())
    }

    @Test
    fun aUserOfNoChallengeJoinsOneByItsCode() {
        backend.logIn("lea@example.net")
        val screen = open()
        val code = screen.findViewById<EditText>(R.id.fragment_joinChallenge_credentialsEditText)
        val join = screen.findViewById<TextView>(R.id.fragment_joinChallenge_joinButton)

        code.setText("no-such-code")
        join.performClick()
        val layout = screen.findViewById<TextInputLayout>(R.id.fragment_joinChallenge_credentialsLayout)
        idleUntil { layout.error != null }
        // An unknown code leaves the error on the field's layout and keeps the screen open.
        assertEquals("Join challenge no such challenge title", layout.error.toString())
        assertFalse(screen.isFinishing)

        code.setText("green-commute")
        join.performClick()
        idleUntil { screen.isFinishing }
        // Read from the backend, so it checks the saved membership and not what the screen
        // displays.
        assertEquals(2L, backend.profileOf("lea@example.net").organisation.id)
    }
}

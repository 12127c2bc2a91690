/*
 * Checks that a custom activity logged from its category list reaches the server. Home comes from
 * CommunityBackend.openHome(), and its wheel's conscious-living button starts
 * CustomActivityListActivity for a result. The test builds that activity from the recorded intent
 * and finds the row by its text. It then taps add and picks the first button in the duration
 * picker. Once the confirmation prompt appears, it reads the saved entry back from the backend's
 * records for the user.
 */
package com.zenrania.changers.view.customactivities

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.zenrania.changers.allianz.R
import com.zenrania.changers.view.community.CommunityBackend
import com.zenrania.changers.view.community.CommunityBackend.Companion.idleUntil
import com.zenrania.changers.view.customviews.StyleableButton
import com.zenrania.changers.view.manualtracking.dialog.PromptDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A category's custom activities, opened from Home's wheel. */
@RunWith(RobolectricTestRunner::class)
class CustomActivityListActivityTest {
    private lateinit var backend: CommunityBackend

    @Before
    fun logIn() {
        backend = CommunityBackend()
        backend.logIn("mia@examplecorp.example")
    }

    @After
    fun stop() = backend.stop()

    @Test
    fun anActivityIsLoggedWithTheDurationPicked() {
        val home = CommunityBackend.openHome()
        home.findViewById<View>(R.id.wheel_button_consciousLiving).performClick()
        val started = shadowOf(home).nextStartedActivityForResult
        // The request code is pinned so that any change in how Home starts the list for a result
        // shows up here.
        assertEquals(911, started.requestCode)
        // visible() attaches the window, so the RecyclerView lays out child rows that can be
        // searched.
        val screen = Robolectric.buildActivity(CustomActivityListActivity::class.java, started.intent).setup().visible().get()
        val list = screen.findViewById<RecyclerView>(R.id.fragment_customActivities_recyclerView)
        var row: View? = null
        // The rows load asynchronously, so each pass scans the attached children for the wanted
        // text and stores the match in row for use after the wait.
        idleUntil {
            row = (0 until list.childCount).map { list.getChildAt(it) }
                .firstOrNull { it.findViewById<TextView>(R.id.item_customactivities_text)?.text == "Stairs instead of the lift" }
            row != null
        }
        row!!.findViewById<View>(R.id.item_customactivities_add).performClick()
        // The duration picker is a child fragment of this fragment, not of the activity.
        val fragment = screen.supportFragmentManager.findFragmentById(R.id.container)!!
        var picker: View? = null
        // The picker's view is kept once it exists, and the first StyleableButton in it is then
        // clicked.
        idleUntil { picker = fragment.childFragmentManager.findFragmentByTag("DurationPickerDialog")?.view; picker != null }
        (picker as ViewGroup).children.first { it is StyleableButton }.performClick()

        // The prompt appears after the save, so the backend's records are read only once it shows.
        idleUntil { fragment.childFragmentManager.findFragmentByTag(PromptDialog.TAG) != null }
        // Other entries the user may already have are skipped by taking the first whose entity
        // holds a custom_activity.
        val saved = backend.activitiesOf("mia@examplecorp.example").first { it.getAsJsonObject("entity").has("custom_activity") }
        assertEquals(622, saved.getAsJsonObject("entity").getAsJsonObject("custom_activity").get("id").asInt)
        // The first duration button yields a saved duration of 60.
        assertEquals(60, saved.get("duration").asInt)
    }
}

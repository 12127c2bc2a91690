/*
 * Checks that the daily steps goal survives reopening the settings screen. A preset button or a
 * typed number is saved, PreferencesService then reads the stored value, and a fresh activity must
 * show the same choice. A typed goal leaves all four presets unchecked.
 */
package com.zenrania.changers.view.stepsgoal

import android.widget.CompoundButton
import android.widget.EditText
import androidx.gridlayout.widget.GridLayout
import com.zenrania.changers.allianz.R
import com.zenrania.changers.preferences.PreferencesService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import com.zenrania.changers.view.community.ClassBackend

/** The daily steps goal (StepsGoalSettingsActivity, which Home's steps widget opens): a preset or a number of one's own. */
@RunWith(RobolectricTestRunner::class)
class StepsGoalSettingsActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * JUnit 4 needs static class hooks, so ClassBackend starts once before the class's tests and
     * stops after them all.
     */
    companion object {
        @JvmStatic @BeforeClass fun start() = ClassBackend.start()
        @JvmStatic @AfterClass fun stop() = ClassBackend.stop()
    }

    /**
     * Each call builds a new activity, so what it shows comes from the stored goal and not from a
     * previous screen.
     */
    private fun open() = Robolectric.buildActivity(StepsGoalSettingsActivity::class.java,
        StepsGoalSettingsActivity.createIntent(app)).setup().get()

    /**
     * The index is the button's child position in the grid; the cast lets tests read isChecked.
     */
    private fun StepsGoalSettingsActivity.preset(index: Int) =
        findViewById<GridLayout>(R.id.steps_goal_settings_buttons_layout).getChildAt(index) as CompoundButton

    @Test
    fun aPresetOrOwnGoalIsKeptAndShownOnReopening() {
        val screen = open()
        screen.preset(2).performClick()
        screen.findViewById<android.view.View>(R.id.steps_goal_settings_save_button).performClick()
        assertTrue(screen.isFinishing)
        // The third preset stores 10000 as the goal.
        assertEquals(10000, PreferencesService(app).stepsGoal)
        assertTrue(open().preset(2).isChecked)

        val own = open()
        own.findViewById<EditText>(R.id.steps_goal_settings_edittext).setText("8200")
        own.findViewById<android.view.View>(R.id.steps_goal_settings_save_button).performClick()
        assertEquals(8200, PreferencesService(app).stepsGoal)
        val again = open()
        assertEquals("8200", again.findViewById<EditText>(R.id.steps_goal_settings_edittext).text.toString())
        assertTrue((0 until 4).none { again.preset(it).isChecked })
    }
}

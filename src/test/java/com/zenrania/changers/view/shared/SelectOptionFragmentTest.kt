/*
 * Shows the option picker in a bare FragmentActivity, taps its second row and checks that the
 * listener received exactly index 1 with text "3" and that the dialog then closed.
 */
package com.zenrania.changers.view.shared

import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SelectOptionFragmentTest {

    @Test
    fun tapReportsPositionAndTextOfTheOptionAndCloses() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // The picker's dialog is an AppCompat AlertDialog, which needs an AppCompat theme on its
        // host activity.
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light)
        val picked = mutableListOf<Pair<Int, String>>()
        val picker = SelectOptionFragment.newInstance(arrayListOf("2", "3", "4"))
        picker.setListener(object : SelectOptionFragment.OptionSelectedListener {
            override fun onOptionSelected(index: Int, option: String) {
                picked += index to option
            }
        })
        picker.show(activity.supportFragmentManager, "picker")
        // Committing the show at once and idling the main looper makes picker.dialog exist before
        // it is read.
        activity.supportFragmentManager.executePendingTransactions()
        shadowOf(Looper.getMainLooper()).idle()

        val dialog = picker.dialog as AlertDialog
        val list = dialog.listView
        // The row view comes from the adapter, so the click reaches the item listener for position
        // 1 without a laid-out list.
        list.performItemClick(list.adapter.getView(1, null, list), 1, 1)
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf(1 to "3"), picked)
        assertFalse(dialog.isShowing)
    }
}

/*
 * Opens the steps-goal settings screen: createIntent builds the explicit intent, and onCreate
 * places the fragment in the content view.
 */
package com.zenrania.changers.view.stepsgoal

import android.content.Context
import android.content.Intent
import android.os.Bundle

/**
 * Hosts StepsGoalSettingsFragment, the editor of the daily steps goal; the fragment closes it.
 */
class StepsGoalSettingsActivity : StepsGoalSettingsActivityBase() {

    companion object {
        fun createIntent(context: Context): Intent =
            Intent(context, StepsGoalSettingsActivity::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only on a fresh start; after recreation the fragment manager restores the fragment
        // already in place, and replacing it would drop that state.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, StepsGoalSettingsFragment())
                .commit()
        }
    }
}

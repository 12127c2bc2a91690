/*
 * Opens the fuel type settings screen the same way. createIntent sets the IS_ONBOARDING extra, and
 * onCreate adds a CarSettingsFragment to the content container with that flag in its arguments.
 * The companion acts as the ActivityLauncher tagged with the FUEL_TYPE target name.
 */
package com.zenrania.changers.view.settings

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.sydalio.android.Sydalio
import com.zenrania.changers.allianz.R
import com.zenrania.commonclient.onboarding.ActivityLauncher
import com.zenrania.commonclient.onboarding.ActivityTarget

class FuelTypeActivity : FuelTypeActivityBase() {

    companion object : ActivityLauncher {
        override val tag: String = ActivityTarget.FUEL_TYPE.getName()

        fun createIntent(context: Context, isOnboarding: Boolean): Intent {
            return Intent(context, FuelTypeActivity::class.java).putExtra("IS_ONBOARDING", isOnboarding)
        }
    }

    private var isOnboarding: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        isOnboarding = intent?.getBooleanExtra("IS_ONBOARDING", false) ?: false
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fueltype_activity)

        // Skipped on recreation, when the fragment manager already restores the fragment it added
        // before.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction()
            .add(androidx.preference.R.id.content, CarSettingsFragment().apply {
                arguments = Bundle().apply {
                    // Read from the intent again with the same false default, so it matches
                    // isOnboarding.
                    putBoolean("IS_ONBOARDING", intent?.getBooleanExtra("IS_ONBOARDING", false) ?: false)
                }
            })
            .commitAllowingStateLoss()
    }

    override val defaultSelector: String = ".prompt"

    override fun attachBaseContext(newBase: Context) {
        // Sydalio wraps the base context before any resources are loaded from it.
        super.attachBaseContext(Sydalio.wrap(newBase))
    }
}

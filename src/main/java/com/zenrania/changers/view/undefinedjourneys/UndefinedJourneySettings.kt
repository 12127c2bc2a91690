/*
 * Hosts UndefinedJourneySettingsFragment: onCreate sets the layout and a light status bar, and on
 * first creation places a new fragment into the container. The activity is opened through
 * newIntent, which needs no extras.
 */
package com.zenrania.changers.view.undefinedjourneys

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.sydalio.android.Sydalio
import com.zenrania.changers.allianz.R

/**
 * Container activity for [UndefinedJourneySettingsFragment].
 */
class UndefinedJourneySettings : UndefinedJourneySettingsActivityBase() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.undefined_journey_settings_activity)

        setLightStatusBar()

        // The fragment is added only on first creation; after recreation the FragmentManager
        // restores the existing fragment, which replacing would discard. commitNow attaches it
        // before onCreate returns.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .replace(com.google.android.material.R.id.container, UndefinedJourneySettingsFragment.newInstance())
                    .commitNow()
        }
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(Sydalio.wrap(newBase))
    }

    companion object {

        fun newIntent(context: Context): Intent {
            return Intent(context, UndefinedJourneySettings::class.java)
        }
    }
}

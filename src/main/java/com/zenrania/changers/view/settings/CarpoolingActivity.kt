/*
 * Opens the carpooling settings screen. createIntent in the companion puts an IS_ONBOARDING flag
 * on the Intent, and onCreate reads it back and passes it, in the arguments of a
 * CarpoolingFragment, into the content container. The companion is also the ActivityLauncher,
 * tagged with the CAR_POOLING target name.
 */
package com.zenrania.changers.view.settings

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.sydalio.android.Sydalio
import com.zenrania.changers.allianz.R
import com.zenrania.commonclient.onboarding.ActivityLauncher
import com.zenrania.commonclient.onboarding.ActivityTarget

class CarpoolingActivity : CarpoolingActivityBase() {

    companion object : ActivityLauncher {
        override val tag: String = ActivityTarget.CAR_POOLING.getName()

        fun createIntent(context: Context, isOnboarding: Boolean): Intent {
            return Intent(context, CarpoolingActivity::class.java).putExtra("IS_ONBOARDING", isOnboarding)
        }
    }

    private var isOnboarding: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {

        // Read before super.onCreate; a null intent or a missing extra gives false.
        isOnboarding = intent?.getBooleanExtra("IS_ONBOARDING", false) ?: false
        super.onCreate(savedInstanceState)

        setContentView(R.layout.carpooling_activity)

        // Runs only on a fresh start, because after recreation the fragment manager restores the
        // fragment and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(androidx.preference.R.id.content, CarpoolingFragment().apply {
                    arguments = Bundle().apply {
                        putBoolean("IS_ONBOARDING", isOnboarding)
                    }
                })
                .commitAllowingStateLoss()
        }
    }

    override val defaultSelector: String = ".prompt"

    override fun attachBaseContext(newBase: Context) {
        // Sydalio wraps the base context before any resources are loaded from it.
        super.attachBaseContext(Sydalio.wrap(newBase))
    }
}

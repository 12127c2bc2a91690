/*
 * Opens the motion tag enable screen: the companion builds its launch intent and reports its
 * launcher tag, and the activity inflates its layout on a Sydalio-wrapped base context.
 */
package com.zenrania.changers.presentation.onboarding

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.sydalio.android.Sydalio
import com.zenrania.changers.allianz.R
import com.zenrania.commonclient.onboarding.ActivityLauncher
import com.zenrania.commonclient.onboarding.ActivityTarget

class EnableSolvaRenActivity: EnableSolvaRenActivityBase() {

    companion object : ActivityLauncher {
        /**
         * Read once, so every access to tag returns the same name.
         */
        private val MOTION_TAG = ActivityTarget.MOTION_TAG.getName()

        fun createIntent(context: Context) =
            Intent(context, EnableSolvaRenActivity::class.java)

        override val tag: String
            get() = MOTION_TAG
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.enablemotiontag_activity)
    }

    override val defaultSelector: String = ".prompt"

    override fun attachBaseContext(newBase: Context) {
        // Android calls this before onCreate, so the layout is inflated on the wrapped context.
        super.attachBaseContext(Sydalio.wrap(newBase))
    }
}

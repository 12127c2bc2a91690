/*
 * Hosts the onboarding "all set up" screen. Its companion object acts as the ActivityLauncher,
 * which exposes a tag taken from ActivityTarget.ALL_SET_UP and an intent factory. The base context
 * is wrapped by Sydalio, and onCreate inflates the layout.
 */
package com.zenrania.changers.view.onboarding

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.sydalio.android.Sydalio
import com.zenrania.changers.allianz.R
import com.zenrania.commonclient.onboarding.ActivityLauncher
import com.zenrania.commonclient.onboarding.ActivityTarget

class AllSetUpActivity : Hilt_AllSetUpActivity() {
    companion object : ActivityLauncher {
        /**
         * The tag is computed once, when the companion is initialised.
         */
        override val tag:String = ActivityTarget.ALL_SET_UP.getName()
        fun createIntent(context: Context):Intent = Intent(context, AllSetUpActivity::class.java)
    }
    /**
     * The getter reads promptSuffix on each access, so it returns ".prompt".
     */
    override val defaultSelector: String get() {
        return promptSuffix
    }

    private val promptSuffix = ".prompt"


    /**
     * Wrapping the base context lets Sydalio supply translated strings for this activity.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(Sydalio.wrap(newBase))
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.allsetup_activity)
    }
}

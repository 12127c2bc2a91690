/*
 * Hosts the onboarding carpooling prompt screen. Its companion object is the ActivityLauncher,
 * which supplies a tag from ActivityTarget.CAR_POOLING_PROMPT and an intent factory. Sydalio wraps
 * the base context, and onCreate inflates the layout.
 */
package com.zenrania.changers.view.onboarding

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.sydalio.android.Sydalio
import com.zenrania.changers.allianz.R
import com.zenrania.commonclient.onboarding.ActivityLauncher
import com.zenrania.commonclient.onboarding.ActivityTarget

class CarpoolingPromptActivity  : Hilt_CarpoolingPromptActivity() {
    companion object : ActivityLauncher {
        /**
         * Unlike AllSetUpActivity, the tag has a custom getter, so getName() runs on every read.
         */
        override val tag:String get() = ActivityTarget.CAR_POOLING_PROMPT.getName()
        fun createIntent(context: Context):Intent = Intent(context, CarpoolingPromptActivity::class.java)
    }
    /**
     * This returns promptSuffix, so the selector is ".prompt".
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
        setContentView(R.layout.carpooling_prompt_activity)
    }
}

/*
 * Hosts the company-challenge join screen, sets its layout in onCreate, and plays a reverse slide
 * when the user goes back. Its companion object is the ActivityLauncher for this screen, supplying
 * the tag and the key under which the entered email is passed on.
 */
package com.zenrania.changers.view.onboarding

import android.content.Context
import android.os.Bundle
import com.sydalio.android.Sydalio
import com.zenrania.changers.allianz.R
import com.zenrania.commonclient.onboarding.ActivityLauncher

class JoinB2bChallengeActivity : Hilt_JoinB2bChallengeActivity() {

    private val challengeSuffix = ".prompt"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.joinchallenge_activity)
    }

    override val selector: String get() = challengeSuffix

    override fun onBackPressed() {
        super.onBackPressed()
        // Slides in from the left and out to the right, the reverse of the slide_in_right and
        // slide_out_left pair used when moving forward.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
    }

    override fun attachBaseContext(context: Context) {
        // Wrapping the context with Sydalio routes this activity's string lookups through
        // Sydalio.
        super.attachBaseContext(Sydalio.wrap(context))
    }

    companion object : ActivityLauncher {

        private val TAG = "JoinB2b"
        private val REGISTERED_EMAIL_KEY = "registered_email"
        private val UNREGISTERED_EMAIL_KEY = "unregistered_email"
        private val CHALLENGE_TAG = "JoinB2b"

        val emailKey: String
            get() = UNREGISTERED_EMAIL_KEY

        override val tag: String get() = CHALLENGE_TAG
    }
}

/*
 * Hosts the passphrase screen. The activity wraps its context for Sydalio, inflates its layout
 * and, on first creation only, adds a PassphraseFragment. The companion gives other code a
 * launcher tag and an intent for starting the screen.
 */
package com.zenrania.changers.presentation.onboarding

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.sydalio.android.Sydalio
import com.zenrania.changers.allianz.R
import com.zenrania.commonclient.onboarding.ActivityLauncher

/**
 * Loads the passphrase screen into the layout, with strings served through Sydalio.
 */
class PassphraseActivity : PassphraseActivityBase() {

    private val promptSuffix = ".prompt"

    override val defaultSelector: String get() = promptSuffix

    override fun attachBaseContext(newBase: Context) {
        // Wraps the context so string lookups go through Sydalio translations.
        super.attachBaseContext(Sydalio.wrap(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_passphrase)
        // The fragment is added only on a fresh start, because after recreation the fragment
        // manager restores the existing one and adding it again would stack a second copy.
        // commitAllowingStateLoss lets the commit go through even after state has been saved.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction()
            .add(androidx.preference.R.id.content, PassphraseFragment(), "PassphraseFragment")
            .commitAllowingStateLoss()
    }

    companion object : ActivityLauncher {
        val activityTag = "Passphrase"
        override val tag = "Passphrase"
        fun createIntent(context: Context) = Intent(context, PassphraseActivity::class.java)
    }
}

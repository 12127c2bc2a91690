/*
 * Shows the challenge results screen. It inflates its layout and sets up a blue toolbar titled
 * with the challenge results string, with the up indicator taken from ViewUtils.
 * ChallengeEndedActivity opens it through createIntent, which passes no extras.
 */
package com.zenrania.changers.view.challenge

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.sydalio.android.Sydalio
import com.zenrania.changers.allianz.R
import com.zenrania.changers.R as ChangersR
import com.zenrania.changers.view.customviews.StyleableTextView
import com.zenrania.changers.view.customviews.StyleableToolbar
import com.zenrania.changers.view.shared.ViewUtils

class ChallengeResultsActivity : ChallengeResultsActivityBase() {

    companion object IntentFactory {
        fun createIntent(context: Context): Intent {
            return Intent(context, ChallengeResultsActivity::class.java)
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(this.findViewById<StyleableToolbar>(ChangersR.id.toolbar))
        setToolbarTitleRes(R.string.challenge_results)
        setToolbarColor(R.color.blue_changers)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(ViewUtils.getTintedDrawable(this))
        // The toolbar and title views are found in the layout that is already set, so they are
        // styled together after the action bar is configured.
        applyToolbarStyle(
            findViewById<StyleableToolbar>(ChangersR.id.toolbar),
            findViewById<StyleableTextView>(ChangersR.id.toolbar_title)
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.challengeresults_activity)

        // This must come after setContentView, because setupToolbar looks up views in that layout.
        setupToolbar()
    }

    override fun attachBaseContext(base: Context) {
        // As in ChallengeEndedActivity, the framework gets the Sydalio-wrapped context.
        super.attachBaseContext(Sydalio.wrap(base))
    }
}

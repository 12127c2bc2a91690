/*
 * A top-level screen that hosts StatisticsFragment with the stats title. It picks the bottom
 * navigation item to highlight from the brand flavour.
 */
package com.zenrania.changers.view.stats

import android.content.Context
import android.content.Intent
import com.sydalio.android.Sydalio
import com.zenrania.changers.allianz.R
import com.zenrania.changers.shared.BrandFlavor
import com.zenrania.changers.view.main.TopLevelActivity

class StatisticsActivity : TopLevelActivity() {

    /**
     * The Bielefeld flavour has its own bottom-nav item id, so the matching entry is highlighted
     * in each flavour.
     */
    override fun getNavSelectedId(): Int =
        if (BrandFlavor.instance.isBielefeld()) R.id.bielefeld_bottomnav_statistics else R.id.bottomnav_statistics

    override fun getTitleRes(): Int? = R.string.title_stats

    override fun createFragment(): StatisticsFragment = StatisticsFragment.newInstance()

    override fun attachBaseContext(base: Context) {
        // The base context is wrapped by Sydalio before the superclass sees it.
        super.attachBaseContext(Sydalio.wrap(base))
    }

    companion object {
        /**
         * Builds an explicit intent with no extras.
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, StatisticsActivity::class.java)
        }
    }
}

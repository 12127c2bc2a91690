/*
 * Top-level rewards screen that hosts a MarketplaceFragment, highlights the bottom-navigation item
 * that matches the current brand flavor, and wraps its base context with Sydalio so the screen's
 * strings are supplied through it.
 */
package com.zenrania.changers.view.marketplace

import android.content.Context
import android.content.Intent
import com.sydalio.android.Sydalio
import com.zenrania.changers.allianz.R
import com.zenrania.changers.shared.BrandFlavor
import com.zenrania.changers.view.main.TopLevelActivity

class MarketplaceActivity : TopLevelActivity() {

    override fun getNavSelectedId(): Int {
        // Vienna is checked before Bielefeld, and any other flavor uses the default rewards item.
        return when {
            BrandFlavor.instance.isVienna() -> R.id.bottomnav_vienna_rewards
            BrandFlavor.instance.isBielefeld() -> R.id.bielefeld_bottomnav_rewards
            else -> R.id.bottomnav_rewards
        }
    }

    override fun getTitleRes(): Int? {
        return R.string.title_rewards
    }

    override fun createFragment(): MarketplaceFragment {
        return MarketplaceFragment()
    }


    companion object {

        /**
         * Starts this screen with no extras.
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, MarketplaceActivity::class.java)
        }
    }

    /**
     * Wrapping the base context lets Sydalio supply this screen's strings.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(Sydalio.wrap(newBase))
    }
}

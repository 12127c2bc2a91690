/*
 * Hosts UnitSettingsFragment under a toolbar. On first creation the fragment is added with a
 * slide-down entry animation, and the activity then sets the toolbar icon, a black navigation bar
 * and the translated title. Its base context is wrapped with Sydalio.wrap. createIntent builds the
 * launch intent.
 */
package com.zenrania.changers.view.morescreen

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.AppCompatTextView
import com.sydalio.android.Sydalio
import com.zenrania.changers.challenge.activity.BaseToolbarActivity
import com.zenrania.changers.allianz.R
import com.zenrania.changers.view.shared.ViewUtils

class UnitSettingsActivity : BaseToolbarActivity() {

    private val fragment = UnitSettingsFragment()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.unitsettings_activity)
        if (savedInstanceState == null) {
            val transaction = fragmentManager.beginTransaction()
            // setCustomAnimations must come before add to take effect: slide_down_auto animates
            // the entering fragment, and no_anim the exit.
            transaction.setCustomAnimations(R.anim.slide_down_auto, R.anim.no_anim).add(R.id.unit_settings_fragment, fragment).commit()
        }
        initToolbar()
        with(ViewUtils.getToolbarIcon(this)) {
            this?.let {
                setHomeIndicator(it)
               }
        }

        // This passes a color resource id, not a resolved color value.
        setNavigationBarColor(android.R.color.black)
        Sydalio.setText(findViewById<AppCompatTextView>(R.id.toolbar_title), translator.translate(R.string.settings_unit_text))
    }

    override fun attachBaseContext(base: Context) {
        // The context is wrapped before super attaches it, so the activity uses the wrapped
        // context from the start.
        super.attachBaseContext(Sydalio.wrap(base))
    }


    companion object {
        fun createIntent(context: Context): Intent {
            return Intent(context, UnitSettingsActivity::class.java)
        }
    }
}

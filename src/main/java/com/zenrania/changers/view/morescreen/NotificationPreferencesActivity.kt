/*
 * Hosts NotificationSettingsFragment under a toolbar. The fragment is added only on first
 * creation, and the activity then sets the toolbar icon and translated title. Its base context is
 * wrapped with Sydalio.wrap. createIntent builds the launch intent.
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

class NotificationPreferencesActivity : BaseToolbarActivity() {

    /**
     * A new instance is made with every activity. After recreation the restored fragment is used
     * instead, and this one stays unattached.
     */
    private val fragment = NotificationSettingsFragment()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification_preferences)
        if (savedInstanceState == null) {
            val transaction = fragmentManager.beginTransaction()
            // The container id unit_settings_fragment must exist in
            // activity_notification_preferences.
            transaction.add(R.id.unit_settings_fragment, fragment).commit()
        }

        initToolbar()
        // When getToolbarIcon returns null, the home indicator is left as it is.
        with(ViewUtils.getToolbarIcon(this)) {
            this?.let {
                setHomeIndicator(it)
            }
        }
        Sydalio.setText(findViewById<AppCompatTextView>(R.id.toolbar_title), translator.translate(R.string.notification_preferences_toolbar))

    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(Sydalio.wrap(base))
    }

    companion object {
        fun createIntent(context: Context): Intent {
            return Intent(context, NotificationPreferencesActivity::class.java)
        }
    }
}

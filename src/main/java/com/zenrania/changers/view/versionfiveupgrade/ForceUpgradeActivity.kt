/*
 * Shows a blocking upgrade notice whose single button opens this app's store listing. onCreate
 * must set the layout before bindTexts and setupUpgradeButton, because both reach views from that
 * layout. newIntent starts the screen in a new, cleared task, so no earlier screen stays behind
 * it.
 */
package com.zenrania.changers.view.versionfiveupgrade

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.sydalio.android.Sydalio
import com.zenrania.changers.allianz.R
import kotlinx.android.synthetic.main.forceupgrade_activity.*

class ForceUpgradeActivity : BaseActivity() {

    private fun bindTexts() {
        Sydalio.setText(activity_forceUpgrade_title, stringProvider.getString(R.string.v5upgrade_forcedupgrade_title))
        Sydalio.setText(activity_forceUpgrade_button, stringProvider.getString(R.string.v5upgrade_forcedupgrade_button))
        Sydalio.setText(activity_forceUpgrade_message1, stringProvider.getString(R.string.v5upgrade_forcedupgrade_message1))
    }

    private fun setupUpgradeButton() {
        activity_forceUpgrade_button.setOnClickListener {
            val appPackageName = packageName
            try {
                // The package name comes from the running app, so the link always targets the
                // installed app's own listing.
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackageName")))
            } catch (anfe: android.content.ActivityNotFoundException) {
                // No store app installed: open the store page in a browser instead
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.forceupgrade_activity)
        setToolbarColor(R.color.blue_changers)
        bindTexts()
        setupUpgradeButton()
    }

    override fun attachBaseContext(context: Context) {
        // attachBaseContext runs before onCreate, so every later resource lookup in the activity
        // goes through the wrapped context.
        super.attachBaseContext(Sydalio.wrap(context))
    }

    companion object {
        fun newIntent(context: Context): Intent {
            // Together the two flags leave this activity as the only one in its task.
            return Intent(context, ForceUpgradeActivity::class.java).apply { flags += Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK }
        }
    }
}

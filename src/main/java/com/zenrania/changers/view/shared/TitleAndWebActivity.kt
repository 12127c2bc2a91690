/*
 * Shows a WebContentFragment under a title, loading either a URL or inline content, and finishes
 * when the fragment reports a close. The Launcher packs title, logo_url and content extras into
 * the Intent. onCreate reads those extras into fields and adds the fragment only on a fresh start.
 * After recreation, the restored fragment gets this activity re-set as its listener, because that
 * listener is assigned in code.
 */
package com.zenrania.changers.view.shared

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.sydalio.android.Sydalio
import com.zenrania.changers.allianz.R
import com.zenrania.commonclient.format.ChangersLogger

class TitleAndWebActivity : InjectingActivity(), WebContentFragment.CloseListener {

    companion object Launcher {
        fun createIntent(context: Context, title: String, content: String): Intent {
            // The logo URL is passed as "", so fragments opened this way get an empty logoUrl.
            return buildIntent(context, title, "", content)
        }

        private fun buildIntent(
            context: Context,
            title: String, logoUrl: String, content: String
        ): Intent {
            val intent = Intent(context, TitleAndWebActivity::class.java)
            intent.putExtra("title", title)
            intent.putExtra("logo_url", logoUrl)
            intent.putExtra("content", content)
            return intent
        }
    }

    /**
     * Assigned in readIntentExtras, which must run before showContentFragment reads these lateinit
     * fields.
     */
    private lateinit var title: String
    private lateinit var logoUrl: String
    private var url: String? = null
    private var content: String? = null

    private val topNavSelector: String = ".topnav"

    private fun readIntentExtras() {
        intent.run {
            title = getStringExtra("title") ?: ""
            // A missing extra and a null value both become "", so logoUrl is never left
            // unassigned.
            logoUrl = if (hasExtra("logo_url")) getStringExtra("logo_url")
                ?: "" else ""
            url = getStringExtra("url")
            content = getStringExtra("content")

            ChangersLogger.logMessage(
                WebContentFragment::class.java.simpleName,
                content
            )
        }
    }

    // Without a URL the fragment renders the inline content instead.
    private fun showContentFragment() {
        val fragment = if (url.isNullOrEmpty()) {
            WebContentFragment.createWithContent(title, content!!, logoUrl)
        } else {
            WebContentFragment.createWithUrl(title, url!!, logoUrl)
        }
        // The listener is set once the transaction commits, so a close from the fragment reaches
        // finish().
        supportFragmentManager.beginTransaction().add(R.id.title_and_web_content, fragment)
            .runOnCommit { fragment.listener = this@TitleAndWebActivity }
            .commit()
    }

    override fun onCloseClicked() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.titleweb_activity)

        readIntentExtras()
        if (savedInstanceState == null) {
            showContentFragment()
        } else {
            (supportFragmentManager.findFragmentById(R.id.title_and_web_content) as? WebContentFragment)
                ?.listener = this
        }
    }

    override val defaultSelector: String get() = topNavSelector

    override fun attachBaseContext(newBase: Context) {
        // Resources are looked up through the Sydalio-wrapped context.
        super.attachBaseContext(Sydalio.wrap(newBase))
    }
}

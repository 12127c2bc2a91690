/*
 * Shows one post's details in this activity. Callers build the launch intent with the companion
 * factory. onCreate inflates the layout, styles the toolbar, then reads the post id, keyboard flag
 * and optional comment id from the extras. It passes these to the fragment factory, so the extras
 * must be read before the fragment is created.
 */
package com.zenrania.changers.view.community

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.MenuItem
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.sydalio.android.Sydalio
import com.zenrania.changers.allianz.R
import com.zenrania.changers.view.customviews.StyleableTextView
import com.zenrania.changers.view.shared.ViewUtils

class PostDetailsActivity : InjectablePostDetailsActivity() {

    companion object {
        /**
         * commentId may be null, and a null Long is still stored under COMMENT_ID, which
         * readIntentExtras turns back into null.
         */
        fun newIntent(context: Context, postId: Long, openKeyboard: Boolean, commentId: Long?): Intent {
            val intent = Intent(context, PostDetailsActivity::class.java)
            intent.putExtra("POST_ID", postId)
            intent.putExtra("OPEN_KEYBOARD", openKeyboard)
            intent.putExtra("COMMENT_ID", commentId)
            return intent
        }
    }

    private var postId: Long? = null
    private var commentId: Long? = null
    private var openKeyboard: Boolean = false

    private fun readIntentExtras() {
        // Extras must exist or extras!! throws, but a missing POST_ID would quietly read as 0.
        postId = intent.extras!!.getLong("POST_ID")
        openKeyboard = intent.extras!!.getBoolean("OPEN_KEYBOARD")
        // A safe cast instead of getLong keeps an absent or null comment id as null rather than 0.
        commentId = intent.extras!!.get("COMMENT_ID") as? Long
    }

    private fun showPostDetailsFragment() {
        val fragTransaction = supportFragmentManager.beginTransaction()
        // postId!! depends on readIntentExtras having run first, which onCreate ensures.
        val fragment = PostDetailsFragment.FACTORY.newInstance(postId!!, openKeyboard, commentId)
        fragTransaction.add(R.id.content, fragment).commitAllowingStateLoss()
    }

    private fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        val toolbarTitle = findViewById<TextView>(R.id.toolbar_title)
        toolbar.setNavigationOnClickListener {
            finish()
        }
        Sydalio.setText(toolbarTitle, translation.translate(R.string.post_details_title))
        setSupportActionBar(toolbar)
        // The custom toolbar_title view shows the title text, so the default action bar title is
        // cleared.
        supportActionBar?.title = ""
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        window.navigationBarColor = Color.BLACK
        supportActionBar?.setHomeAsUpIndicator(ViewUtils.getBackArrowDrawable(this))
        applyToolbarStyle(toolbar, findViewById<StyleableTextView>(com.zenrania.changers.R.id.toolbar_title))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.postdetails_activity)
        setupToolbar()
        readIntentExtras()
        // After recreation the fragment manager restores the existing fragment, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            showPostDetailsFragment()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(Sydalio.wrap(newBase))
    }
}

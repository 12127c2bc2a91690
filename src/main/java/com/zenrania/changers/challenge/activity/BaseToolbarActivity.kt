/*
 * Base activity that installs the layout's R.id.toolbar as the support action bar, hides the
 * default title and passes the toolbar and its R.id.toolbar_title view to applyToolbarStyle. It
 * also caches the support fragment manager in onCreate and routes the base context through
 * Sydalio.wrap. initToolbar must run after the content view is set, and setHomeIndicator only has
 * an effect once a support action bar exists.
 */
package com.zenrania.changers.challenge.activity

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentManager
import com.sydalio.android.Sydalio
import com.zenrania.changers.allianz.R

abstract class BaseToolbarActivity : ChallengeActivityBase() {
    private var toolbar: Toolbar? = null
    /**
     * Assigned in onCreate, so reading it before super.onCreate has returned throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var fragmentManager: FragmentManager
    private var actionBar: ActionBar? = null

    /**
     * Only stores the reference and does not call setSupportActionBar, so the visible action bar
     * is unchanged.
     */
    protected fun setToolbar(toolbar: Toolbar?) {
        this.toolbar = toolbar

    }

    fun setHomeIndicator(drawable: Drawable) {
        // supportActionBar is null until an action bar is installed, and in that case the let
        // block below is skipped.
        actionBar = supportActionBar

        actionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.setHomeAsUpIndicator(drawable)
            it.setHomeButtonEnabled(true)
        }
    }

    protected open fun initToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        this.toolbar = toolbar

        // The title and style steps run only when setSupportActionBar produced an action bar.
        supportActionBar?.let {
            it.setDisplayShowTitleEnabled(false)
            val titleView = toolbar.findViewById<TextView>(R.id.toolbar_title)
            applyToolbarStyle(toolbar, titleView)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        fragmentManager = supportFragmentManager
    }

    override fun attachBaseContext(base: Context) {
        // Every base context of this activity is passed through Sydalio.wrap.
        super.attachBaseContext(Sydalio.wrap(base))
    }
}

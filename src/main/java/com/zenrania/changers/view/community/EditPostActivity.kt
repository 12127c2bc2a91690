/*
 * Hosts a NewPostFragment for writing a new post or editing one passed as a serializable
 * "COMPLETE_POST" extra, with the toolbar title showing which mode is active. Closing through the
 * toolbar cancels. The post action asks the fragment to submit and sets RESULT_OK, which the
 * community screen checks before reloading. On every stop, when the fragment is not editing an
 * existing post, its caption and picture path are stored as a draft in preferences.
 */
package com.zenrania.changers.view.community

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import com.sydalio.android.Sydalio
import com.zenrania.changers.allianz.R
import com.zenrania.changers.domain.model.community.Post

/**
 * this activity contains a NewPostFragment
 */
class EditPostActivity : InjectableEditPostActivity() {

    /**
     * Null means new-post mode, which sets the title and lets drafts be saved.
     */
    private var post: Post? = null

    companion object Launcher {
        fun createIntent(context: Context, post: Post? = null) =
            Intent(context, EditPostActivity::class.java).also { intent ->
                post?.let {
                    // The extra is only added for a post, so a missing extra means a new post.
                    intent.putExtra("COMPLETE_POST", post)
                }
            }

    }

    private fun showEditorFragment() {
        // Called only on a fresh start; after recreation the fragment manager restores the
        // existing fragment, and adding again would stack a second editor.
        supportFragmentManager.beginTransaction()
            .add(R.id.content, NewPostFragment.newInstance(post))
            .commitAllowingStateLoss()
    }

    private fun readPostExtra() {
        // Get the post to be edited
        post = intent?.extras?.getSerializable("COMPLETE_POST") as? Post
    }

    private fun saveDraft(fragment: NewPostFragment?) {
        val description = fragment?.caption
        val photo = fragment?.pictureFile

        // Empty values are written as "", so saving with nothing entered clears any earlier draft;
        // for example a caption of "" and no photo store "" twice and show no toast.
        preferences.postDraftText = if (!description.isNullOrEmpty()) description else ""
        preferences.postDraftImage = if (photo != null) photo.absolutePath else ""

        // Tell the user that a draft was stored
        if (!description.isNullOrEmpty() || photo != null) {
            Toast.makeText(this, translation.formatSingle(R.string.draft_saved), Toast.LENGTH_SHORT).show();
        }
    }

    private fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        val title = findViewById<TextView>(R.id.toolbar_title)
        toolbar.setNavigationOnClickListener {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
        Sydalio.setText(title, translation.formatSingle(if (post == null) R.string.new_post_title else R.string.edit_post_title))
        setSupportActionBar(toolbar)
        supportActionBar?.title = ""
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_ab_close_white)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        window.navigationBarColor = Color.BLACK

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.editpost_activity)
        readPostExtra()
        setupToolbar()
        if (savedInstanceState == null) {
            showEditorFragment()
        }
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {

        // The menu is inflated through Sydalio's inflater and localised, and the post item's title
        // is then set from the app's translations.
        val inflater = Sydalio.getMenuInflater(Sydalio.getMenuInflater(this, menuInflater))
        inflater.inflate(R.menu.menu_post, menu)
        Sydalio.localizeMenu(inflater, R.menu.menu_post, menu)
        val menuItem = menu.findItem(R.id.actionPost)
        menuItem?.title = translation.formatSingle(R.string.action_post)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when {
            item.itemId == android.R.id.home -> {
                setResult(Activity.RESULT_CANCELED)
                finish()
                return true
            }
            R.id.actionPost == item.itemId -> {
                val fragment = supportFragmentManager.findFragmentById(R.id.content)
                (fragment as? NewPostFragment)?.submitPost()
                // RESULT_OK is set right after submitPost is requested, whether or not the
                // fragment was found.
                setResult(Activity.RESULT_OK)
                return true
            }
            else -> {
                return super.onOptionsItemSelected(item)
            }
        }

    }

    override fun onStop() {
        super.onStop()
        // Save draft if not editing a post
        supportFragmentManager.findFragmentById(R.id.content).let {
            (it as? NewPostFragment)?.apply {
                // Runs on each stop, including the one after finish, so leaving the editor keeps
                // the latest caption and picture as a draft.
                if (!hasEditingPost) {
                    saveDraft(this)
                }
            }
        }

    }

    override fun attachBaseContext(context: Context) {
        super.attachBaseContext(Sydalio.wrap(context))
    }

}

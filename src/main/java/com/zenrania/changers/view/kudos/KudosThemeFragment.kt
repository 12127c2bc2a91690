/*
 * Shows a screen where the user picks a kudos theme and previews it with the recipient's name and
 * picture. newInstance stores the recipient's name and picture as arguments, and onCreate reads
 * them. onViewCreated builds the adapter and fills the preview. Each onStart launches
 * ReadKudosThemes, whose callback hands the themes to bindThemes, which previews either the
 * selected theme or the first one. Toolbar actions report the confirmed theme, or the dismissal,
 * to the host, which must implement KudosThemeListener because onAttach casts the context to it.
 */
package com.zenrania.changers.view.kudos

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope

import com.sydalio.android.Sydalio
import com.zenrania.changers.allianz.R
import com.zenrania.changers.data.couchbase.SequenceStoreImpl
import com.zenrania.changers.data.couchbase.SharedTimeStore
import com.zenrania.changers.domain.model.kudos.KudosTheme
import com.zenrania.changers.domain.usecase.kudos.ReadKudosThemes
import com.zenrania.changers.shared.callback.FunctionReadCallback
import com.zenrania.changers.view.shared.ViewUtils

import kotlinx.android.synthetic.main.kudos_picktheme_fragment.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

class KudosThemeFragment : KudosThemeFragmentBase() {

    // interface to be implemented by the parent activity
    interface KudosThemeListener {
        /**
         * Called only when a theme has been previewed; pressing confirm before any theme is shown
         * does nothing.
         */
        fun onThemeConfirmed(theme: KudosTheme)
        fun onThemePickerDismissed()
    }

    companion object {
        @JvmStatic
        fun newInstance(userName: String, userPicture: String?): KudosThemeFragment {
            val fragment = KudosThemeFragment()
            val bundle = Bundle().apply {
                putString("user_name", userName)
                userPicture?.let {
                    putString("user_picture", userPicture)
                }
            }
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Set in onAttach by casting the host context, so a host that does not implement the interface
     * fails there with a ClassCastException.
     */
    private lateinit var listener: KudosThemeListener

    // adapter to display the kudos themes on the recycler view
    private lateinit var adapter: KudosThemeAdapter

    // the recipient name and picture
    private lateinit var userName: String
    private lateinit var userPicture: String

    // the currently selected theme
    private lateinit var selectedTheme: KudosTheme

    /**
     * Binding waits until the fragment is resumed. Because onStart reads the themes again on every
     * start, a theme chosen before a stop is previewed again rather than reset to the first one.
     * An empty list leaves the preview unchanged.
     */
    private fun bindThemes(themes: ArrayList<KudosTheme>) {
        ViewUtils.runWhenResumed(this) {
            adapter.themes = themes
            if (::selectedTheme.isInitialized) {
                showPreview(selectedTheme)
            } else if (themes.size > 0) {
                showPreview(themes[0])
            }
        }
    }

    private fun readArguments() {
        // Missing arguments become empty strings, so both lateinit fields are set once onCreate
        // has run.
        userName = arguments?.getString("user_name") ?: ""
        userPicture = arguments?.getString("user_picture") ?: ""
    }

    private fun showPreview(item: KudosTheme) {
        // Stored so that the confirm action and later rebinding use the theme now shown.
        selectedTheme = item

        val preview = kudos_picktheme_preview
        preview.backgroundImage = item.backgroundImage ?: ""

        val msgPreview = kudos_picktheme_preview
        // The theme's own message comes first, then its default message, and an empty string if
        // both are null.
        msgPreview.message = item.message ?: item.defaultMessage ?: ""
    }

    private fun setupToolbar(rootView: View) {
        // This assumes the host is an AppCompatActivity; any other host fails on the cast.
        val activity = lifecycleActivity as AppCompatActivity
        val toolbar = rootView.findViewById<Toolbar>(R.id.toolbar).apply {
            navigationIcon = ViewUtils.getTintedDrawable(activity)
        }
        activity.setSupportActionBar(toolbar)
        activity.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        val title = rootView.findViewById<TextView>(R.id.toolbar_title)
        Sydalio.setText(title, translation.translate(R.string.kudos_selectTheme_toolbarTitle))
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = context as KudosThemeListener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call the fragment gets no onCreateOptionsMenu or onOptionsItemSelected
        // calls.
        setHasOptionsMenu(true)
        readArguments()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // clear the previous menu options
        menu.clear()

        // inflate the options menu
        val inflater = Sydalio.getMenuInflater(inflater)
        inflater.inflate(R.menu.kudos_picktheme_menu, menu)
        // Runs after inflation, so the menu items already exist when they are localized.
        Sydalio.localizeMenu(inflater, R.menu.kudos_picktheme_menu, menu)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.kudos_picktheme_fragment, container, false)
        setupToolbar(rootView)
        return rootView
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.kudos_ok    -> {
                if (::selectedTheme.isInitialized) {
                    listener.onThemeConfirmed(selectedTheme)
                }
                true
            }
            // The up arrow enabled in setupToolbar arrives here and dismisses the picker.
            android.R.id.home -> {
                listener.onThemePickerDismissed()
                true
            }
            else               -> super.onOptionsItemSelected(item)
        }
    }

    override fun onStart() {
        super.onStart()

        val callback = FunctionReadCallback { themes: ArrayList<KudosTheme> -> bindThemes(themes) }
        val permit = kudosThemeState
        // A new IO scope is created on every start, and it is passed along with lifecycleScope to
        // the use case.
        val scope = CoroutineScope(Dispatchers.IO)

        // trigger background retrieval of themes
        ReadKudosThemes(callback, scope, lifecycleScope, SharedTimeStore, SequenceStoreImpl, permit).perform()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // create the adapter
        adapter = KudosThemeAdapter().apply {
            // Tapping a theme only previews it; confirming is done from the menu.
            listener = object : KudosThemeAdapter.OnThemeSelectedListener {
                override fun onThemeSelected(item: KudosTheme) = showPreview(item)
            }
        }

        // set the recipient name
        val preview = kudos_picktheme_preview
        // Uses the values read in onCreate, which runs before onViewCreated.
        preview.recipientName = userName

        // set the recipient's pic
        var pic = kudos_picktheme_preview
        pic.recipientPicture = userPicture

        // connect recycler view and adapter
        val recyclerView = kudos_picktheme_recyclerView
        // The adapter starts without themes; they arrive later through bindThemes.
        recyclerView.adapter = adapter
    }

    /**
     * Only delegates to the superclass; nothing of this fragment is released here.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}

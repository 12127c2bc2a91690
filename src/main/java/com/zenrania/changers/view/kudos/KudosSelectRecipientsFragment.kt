/*
 * Lets the user choose a kudos recipient, either by picking one from a paged and filtered
 * participant list or by typing a valid email address. Pages are fetched with
 * ReadKudosParticipants and appended to the adapter's list; when the last row is bound, the
 * adapter asks for the next page. Each reset clears the list, starts again at page 1 and
 * increments `requestGeneration`, so callbacks from earlier requests are dropped. Picking a row
 * writes its contact string into the filter field without starting a new search. The Next menu
 * item either hands over the selected participant or submits the typed text. The adapter is
 * created in onViewCreated, before onResume's reload reads it.
 */
package com.zenrania.changers.view.kudos

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.util.Patterns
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
import androidx.recyclerview.widget.LinearLayoutManager
import com.sydalio.android.Sydalio
import com.zenrania.changers.allianz.R
import com.zenrania.changers.auth.AuthTokenCache
import com.zenrania.changers.errors.ErrorReporter
import com.zenrania.changers.data.web.kudos.ReadKudosParticipantsWebApi
import com.zenrania.changers.domain.model.kudos.KudosParticipant
import com.zenrania.changers.domain.usecase.kudos.ReadKudosParticipants
import com.zenrania.changers.service.webapi.RetrofitProvider
import com.zenrania.changers.view.shared.ViewUtils
import com.zenrania.commonclient.view.shared.SimpleTextWatcher
import kotlinx.android.synthetic.main.kudos_selectrecipients_fragment.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

class KudosSelectRecipientsFragment: KudosSelectRecipientsFragmentBase(), KudosParticipantAdapter.ParticipantSelectionListener {

    /**
     * The hosting context must implement this; onAttach casts it and fails with ClassCastException
     * if it does not.
     */
    interface RecipientActionListener{
        fun onSearchSubmitted(enteredEmail: String)
        fun onParticipantChosen(participant: KudosParticipant)
        fun onNavigateBack()
    }

    private lateinit var adapter: KudosParticipantAdapter
    /**
     * Set once a page comes back with fewer than 50 participants; while set, loadParticipants does
     * nothing until the next reset.
     */
    private var allLoaded = false
    /**
     * The next page to request: it starts at 1, moves up when a request is sent and moves back
     * down when that request fails.
     */
    private var pageNumber = 1
    /**
     * Allows only one request at a time; scroll-triggered loads made during a request are dropped.
     */
    private var isLoading = false
    // Bumped on every reset so responses to requests sent before it are dropped
    private var requestGeneration = 0
    private var searchQuery: String? = null
    // Set while the filter text is filled in from a selection, so that change doesn't start a new search
    private var ignoreFilterChange = false
    private lateinit var listener: RecipientActionListener
    /**
     * Assigned only in onCreateOptionsMenu, which is why updateNextButton checks that it is
     * initialized.
     */
    lateinit var next: MenuItem


    companion object {
        @JvmStatic
        fun newInstance(): KudosSelectRecipientsFragment {
            return KudosSelectRecipientsFragment().apply {
                arguments = Bundle().apply { }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = context as RecipientActionListener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call onCreateOptionsMenu is not invoked, and the Next item never exists.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Removes items the host may have added, so only this screen's menu shows.
        menu.clear()
        val menuInflater = Sydalio.getMenuInflater(inflater)
        menuInflater.inflate(R.menu.kudos_selectrecipients_menu, menu)
        Sydalio.localizeMenu(menuInflater, R.menu.kudos_selectrecipients_menu, menu)
        next = menu.findItem(R.id.kudos_next)
        // The menu can be built after a selection or typed email, so its enabled state is computed
        // now.
        updateNextButton()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.kudos_selectrecipients_fragment, container, false)
        setupToolbar(rootView)
        return rootView
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId){
            android.R.id.home ->{
                listener.onNavigateBack()
                return true
            }
            R.id.kudos_next -> {
                // Uses the selected participant if it is among the loaded rows; otherwise the
                // filter text is submitted as an email.
                val selectedParticipant = adapter.data.firstOrNull { p -> p.id == adapter.selectedId }
                if(selectedParticipant != null){
                    listener.onParticipantChosen(selectedParticipant)
                }else{
                    listener.onSearchSubmitted(kudos_selectrecipients_filterEditText.text.toString())
                }
                return true
            }
            else ->{
                return super.onOptionsItemSelected(item)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Every resume starts over from page 1 with the current search text; the adapter's
        // selectedId is kept.
        resetAndReload()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupLabels()
        setupRecyclerView()
        setupFilterListener()
    }

    override fun onParticipantSelected(selectedId: Long?, email: String) {
        updateNextButton()
        // Set before the text change so the watcher skips this one change instead of starting a
        // new search.
        ignoreFilterChange = true
        Sydalio.setText(kudos_selectrecipients_filterEditText, email)
    }

    private fun setupToolbar(rootView: View) {
        val activity = getLifecycleActivity() as AppCompatActivity
        rootView.findViewById<Toolbar>(R.id.toolbar).apply {
            setNavigationIcon(ViewUtils.getTintedDrawable(activity!!))
            activity.setSupportActionBar(this)
            activity.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }
        Sydalio.setText(rootView.findViewById<TextView>(R.id.toolbar_title), translation.formatSingle(R.string.kudos_selectRecipient_toolbarTitle))
    }

    private fun resetAndReload(){
        allLoaded = false
        pageNumber = 1
        // Invalidates requests still in flight; clearing isLoading lets the fresh first page be
        // requested at once instead of waiting for them.
        requestGeneration++
        isLoading = false
        // The list is emptied here, which is why showParticipants is then called with clearFirst
        // false.
        adapter.data.clear()
        loadParticipants()
    }

    private fun setupRecyclerView() {
        // Reaching the last row loads the next page
        adapter = KudosParticipantAdapter(translation, loadMore = { loadParticipants() })
        kudos_selectrecipients_peopleRecyclerView.adapter = adapter
        kudos_selectrecipients_peopleRecyclerView.layoutManager = LinearLayoutManager(kudos_selectrecipients_peopleRecyclerView.context, LinearLayoutManager.VERTICAL, false)
        adapter.selectionListener = this
    }

    private fun setupFilterListener() {
        kudos_selectrecipients_filterEditText.addTextChangedListener(object : SimpleTextWatcher(){
            override fun afterTextChanged(s: Editable?) {
                if(ignoreFilterChange){
                    // The flag is used up by one change, so the next edit by the user searches
                    // again.
                    ignoreFilterChange = false
                    return
                }
                val text = s.toString()
                // Empty text becomes a null query, so the request has no filter.
                searchQuery = if(text.isEmpty()) null else text
                resetAndReload()
                updateNextButton()
            }
        })
    }

    private fun loadParticipants() {
        if(allLoaded){
            return
        }
        if(isLoading){
            return
        }
        kudos_selectrecipients_progress.visibility = View.VISIBLE
        isLoading = true
        // Captured so the callbacks can tell whether a reset happened after this request was sent.
        val generation = requestGeneration
        ReadKudosParticipants(object : ReadKudosParticipants.ParticipantsCallback{
            override fun onSuccess(users: List<KudosParticipant>) {
                if(generation != requestGeneration){
                    return
                }
                // A short page means the end of the list: 50 results may have more, 37 do not; a
                // final page of exactly 50 costs one more request that returns an empty page.
                this@KudosSelectRecipientsFragment.allLoaded = users.size < 50
                // Pages are appended. A new search clears the list before its first page.
                this@KudosSelectRecipientsFragment.showParticipants(users, false)
                kudos_selectrecipients_progress.visibility = View.GONE
                isLoading = false
            }

            override fun onError(t: Throwable) {
                // Reported even when the response is stale; only the state updates below are
                // skipped.
                ErrorReporter.handleThrowable(t)
                if(generation != requestGeneration){
                    return
                }
                isLoading = false
                // Undoes the post-increment, so the failed page is requested again: sending page 3
                // left the counter at 4, and this puts it back to 3.
                pageNumber--
                kudos_selectrecipients_progress.visibility = View.GONE
            }

        },
            CoroutineScope(Dispatchers.IO),
            this.lifecycleScope,
            pageNumber++,
            searchQuery,
            ReadKudosParticipantsWebApi(RetrofitProvider.sstRetrofit, AuthTokenCache)).perform()
    }

    private fun showParticipants(members: List<KudosParticipant>, clearFirst: Boolean) {
        if(clearFirst) {
            adapter.data.clear()
        }
        adapter.data.addAll(members)
        adapter.notifyDataSetChanged()
        // Shows a message only when the list is empty: the unknown-email message if the search is
        // a valid email, the no-match message otherwise, and empty text once there are rows.
        Sydalio.setText(kudos_selectrecipients_emptyView,
            if(adapter.itemCount < 1)
                if(isValidEmail(searchQuery))
                    translation.formatSingle(R.string.kudos_selectRecipient_unknownEmail)
                else
                    translation.formatSingle(R.string.kudos_selectRecipient_searchMatchesNobody)
            else
                ""
        )
    }

    private fun setupLabels() {
        Sydalio.setText(kudos_selectrecipients_title, translation.formatSingle(R.string.kudos_selectRecipient_title))
        Sydalio.setText(kudos_selectrecipients_message, translation.formatSingle(R.string.kudos_selectRecipient_message))
        Sydalio.setHint(kudos_selectrecipients_filterEditText, translation.formatSingle(R.string.kudos_selectRecipient_emailHint))
    }

    private fun updateNextButton() {
        if(!::next.isInitialized){
            return
        }
        // Next is usable with a selected row or with a typed valid email, matching the two paths
        // in onOptionsItemSelected.
        next.isEnabled = adapter.selectedId != null || isValidEmail(kudos_selectrecipients_filterEditText.text.toString())
    }

    private fun isValidEmail(email: CharSequence?): Boolean {
        // Null or empty input is rejected before the platform email pattern is applied to the
        // whole text.
        return !email.isNullOrEmpty() && Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }
}

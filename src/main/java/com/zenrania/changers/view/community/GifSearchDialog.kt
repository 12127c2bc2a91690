package com.zenrania.changers.view.community

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zenrania.changers.allianz.R
import com.zenrania.changers.app.App
import com.zenrania.commonclient.base.TranslatedView
import com.zenrania.commonclient.format.ChangersLogger
import com.zenrania.commonclient.view.shared.SimpleTextWatcher
import com.giphy.sdk.core.models.Media
import com.giphy.sdk.core.models.enums.MediaType
import com.giphy.sdk.core.network.api.CompletionHandler
import com.giphy.sdk.core.network.response.ListMediaResponse

import kotlinx.android.synthetic.main.dialog_searchgif.*

import java.util.concurrent.TimeUnit

class GifSearchDialog : TranslatedView(), GiphyAdapter.OnGifClickListener {

    /**
     * Bound to the main looper, so debounced searches run on the UI thread and can touch the views
     * directly.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Incremented by each started search; a response is applied only if its captured id still
     * equals this value, so an older query's late reply cannot overwrite newer results.
     */
    private var searchRequestId = 0

    /**
     * Assigned in onViewCreated; the text, editor and search callbacks that read it are all
     * registered after that point.
     */
    private lateinit var adapter: GiphyAdapter

    interface GifSelectionListener {

        fun onGifPicked(item: Media)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Focus is requested once the host activity exists, so the search field is the input
        // target when the dialog opens.
        dialog_searchgif_edit.requestFocusFromTouch()
        dialog_searchgif_edit.requestFocus()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.dialog_searchgif, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = GiphyAdapter()
        dialog_searchgif_results.run {
            layoutManager = GridLayoutManager(context, 2, RecyclerView.VERTICAL, false)
            adapter = this@GifSearchDialog.adapter
        }
        // Taps in the grid come back through onGifSelected.
        adapter.listener = this

        dialog_searchgif_edit.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                // Text shorter than three characters after trimming, such as "  ab ", schedules
                // nothing.
                s?.toString()?.trim()?.takeIf { it.length >= 3 }?.let { scheduleSearch(it) }
            }
        })

        dialog_searchgif_edit.setOnEditorActionListener(object : TextView.OnEditorActionListener{
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?) =
                    when (actionId) {
                        EditorInfo.IME_ACTION_SEARCH,
                        EditorInfo.IME_ACTION_DONE -> {
                            dialog_searchgif_edit.text.toString().trim().takeIf { it.length >= 3 }?.let {
                                // Drops any pending debounced search so the same query is not sent
                                // a second time two seconds later.
                                handler.removeCallbacksAndMessages(null)
                                searchGifs(it)
                            }
                            // The search and done actions are consumed even when the query is too
                            // short and nothing runs.
                            true
                        }
                        else -> when (event?.action) {
                            // Other actions fall back to a raw Enter key, acted on only for the
                            // key-down event so one press starts one search.
                            KeyEvent.ACTION_DOWN -> when (event?.keyCode) {
                                KeyEvent.KEYCODE_ENTER -> {
                                    dialog_searchgif_edit.text.toString().trim().takeIf { it.length >= 3 }?.let {
                                        handler.removeCallbacksAndMessages(null)
                                        searchGifs(it)
                                    }
                                    true
                                }
                                else -> false
                            }
                            else -> false
                        }
                    }
        })

        dialog_searchgif_clear.setOnClickListener {
            dialog_searchgif_edit.editableText.clear()
            // Cancels a pending debounced search so results for the cleared text do not appear
            // afterwards.
            handler.removeCallbacksAndMessages(null)
        }
    }

    /**
     * The pick reaches the target fragment only if it implements GifSelectionListener; otherwise
     * it is dropped, and dismiss() still runs.
     */
    override fun onGifSelected(item: Media) {
        (targetFragment as? GifSelectionListener)?.onGifPicked(item)
        dismiss()
    }

    // Debounces typing: the search runs two seconds after the last change.
    private fun scheduleSearch(query: String) {
        ChangersLogger.logMessage(GifSearchDialog::class.simpleName, "Searching gifs with: $query")
        handler.removeCallbacksAndMessages(null)
        // A detached dialog gets no new delayed search, though any pending one has already been
        // removed above.
        if (!isAdded) return
        handler.postDelayed({ searchGifs(query) }, TimeUnit.SECONDS.toMillis(2))
    }

    private fun searchGifs(query: String) {
        if (!isAdded) return
        // Example: "cat" starts request 1, then "cats" starts request 2; if the reply to 1 arrives
        // last, its id no longer matches and it is ignored.
        val requestId = ++searchRequestId
        // Progress replaces the clear button until a reply is applied; both result branches swap
        // them back.
        dialog_searchgif_progress.visibility = View.VISIBLE
        dialog_searchgif_clear.visibility = View.GONE
        App.giphyClient.search(query, MediaType.gif, 100, null, null, null,
                object : CompletionHandler<ListMediaResponse> {
            override fun onComplete(response: ListMediaResponse?, e: Throwable?) {
                // The response can arrive after the dialog is detached, when its views are gone,
                // so it is dropped. A response to a query other than the latest one is dropped too.
                if (!isAdded || requestId != searchRequestId) return
                ChangersLogger.logMessage(this@GifSearchDialog::class.simpleName, "Got response of search $query:\n$response\n$e")
                // A missing data list, including the error case, goes to the toast branch; an
                // empty list is shown as an empty grid with no toast.
                response?.data?.let { list ->
                    ChangersLogger.logMessage(this@GifSearchDialog::class.simpleName, " ${list.size} gifs found for $query")
                    dialog_searchgif_results.visibility = View.VISIBLE
                    empty_gif_text.visibility = View.GONE
                    hideKeyboard()
                    // Only GIFs whose downsized rendition exists and is at most 512000 bytes.
                    adapter.items = (list
                            .filter { it.images.downsized?.gifUrl != null }
                            .filter { it.images.downsized!!.gifSize <= 512000 })
                    // The whole list is replaced, so the full grid is redrawn.
                    adapter.notifyDataSetChanged()
                    dialog_searchgif_progress.visibility = View.GONE
                    dialog_searchgif_clear.visibility = View.VISIBLE
                } ?: kotlin.run {
                    dialog_searchgif_progress.visibility = View.GONE
                    dialog_searchgif_clear.visibility = View.VISIBLE
                    // If the context is already gone, the toast is skipped.
                    context?.let { context -> Toast.makeText(context, translation.getString(R.string.no_results_found), Toast.LENGTH_SHORT).show() }
                }
            }
        })
    }

    /**
     * Does nothing when there is no activity or no input method service.
     */
    private fun hideKeyboard() {
        (lifecycleActivity?.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager?)?.apply {
            hideSoftInputFromWindow(dialog_searchgif_edit.windowToken, 0)
        }
    }
}

/*
 * Builds a debug screen that writes tracking and sync diagnostics into one text view,
 * eventLog_log, and lets the user clear or share that text. onCreate inflates the layout, then
 * sets up the toolbar and wires each button. Every handler appends to the same view, so output
 * from different buttons piles up in the order they are tapped. Two buttons start a
 * ReadTrackingSources read on an IO coroutine scope, with lifecycleScope passed as the main-thread
 * scope for the callback that writes the results into the log.
 */
package com.zenrania.changers.view.debug

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem

import androidx.lifecycle.lifecycleScope

import com.sydalio.android.Sydalio
import com.zenrania.changers.allianz.R
import com.zenrania.changers.data.couchbase.SequenceStoreImpl
import com.zenrania.changers.data.couchbase.SharedTimeStore
import com.zenrania.changers.data.web.errorhandling.ErrorInfo
import com.zenrania.changers.domain.model.tracking.TrackingSource
import com.zenrania.changers.domain.model.tracking.TrackingStatus
import com.zenrania.changers.domain.usecase.settings.ReadTrackingSources
import com.zenrania.changers.errors.ErrorReporter
import com.zenrania.changers.shared.callback.FunctionReadCallback
import com.zenrania.changers.view.shared.ViewUtils
import com.google.android.gms.auth.api.signin.GoogleSignIn

import kotlinx.android.synthetic.main.eventlog_activity.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

import org.joda.time.LocalDate

class EventLogActivity : EventLogActivityBase() {
    companion object {
        /**
         * Builds an explicit intent that opens this screen; any Context can start it.
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, EventLogActivity::class.java)
        }
    }

    private fun setupToolbar() {
        Sydalio.setText(toolbar_title, "Event log")
        setSupportActionBar(toolbar)
        // Hides the action bar's own title because toolbar_title already shows "Event log"; the up
        // arrow uses a tinted drawable.
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(ViewUtils.getTintedDrawable(this))

        applyToolbarStyle(toolbar, toolbar_title)
    }

    private fun setupButtons() {
        gfitDistanceButton.setOnClickListener {
            // The Google Fit history sync needs the last signed-in Google account; if there is
            // none, an error is shown and no sync starts.
            val lastSignedInAccount = GoogleSignIn.getLastSignedInAccount(this)
            if (lastSignedInAccount == null) {
                ErrorReporter.showError(ErrorInfo("Cannot sign in with a Google Account"))
                return@setOnClickListener
            }
            // Asks for the 14 days before today through today (on the 20th the range starts on the
            // 6th) and passes eventLog_log so the sync can write its output there.
            journeyStore.syncHistory(this, translation, lastSignedInAccount, LocalDate.now().minusDays(14), LocalDate.now(), eventLog_log)
        }

        readSubmitGfitButton.setOnClickListener {
            // Lists the cached tracking statuses first, so their lines come before whatever
            // retrieveAndSendData appends to the same log.
            val current = trackingStatusCache.findAll()
            eventLog_log.append("\n\nTRACKING SOURCES: \n")
            for(entry in current) {
                eventLog_log.append("${entry.activity.name} (${entry.activity.code}) is tracked by ${entry.source.name}\n")
            }

            journeyStore.retrieveAndSendData(this, eventLog_log)
        }

        trackingSourcesButton.setOnClickListener {
            // A fresh reader is built on each tap with forceRefresh set, so the list comes from a
            // new read; its results go to trackingSourcesObserver.
            ReadTrackingSources(
                callback = trackingSourcesObserver,
                executor = CoroutineScope(Dispatchers.IO),
                mainThread = lifecycleScope,
                repository = trackingStatusesCache,
                lastUpdateTable = SharedTimeStore,
                lastFailureTable = SequenceStoreImpl,
                forceRefresh = true
            ).perform()
        }

        solvaRenIdButton.setOnClickListener {
            showSolvaRenDetails()
        }
        eventLog_clearButton.setOnClickListener {
            // Clearing only empties the view; no cached or stored data is reset.
            Sydalio.setText(eventLog_log, "")
        }
        eventLog_share.setOnClickListener {
            // Shares whatever text the log holds at the moment of the tap, sent as plain text
            // through the system chooser.
            val shareText = eventLog_log.text.toString()

            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "text/plain"
            intent.putExtra(Intent.EXTRA_SUBJECT, "Event log")
            intent.putExtra(Intent.EXTRA_TEXT, shareText)

            startActivity(Intent.createChooser(intent, "SHARE"))
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before setupToolbar and setupButtons, because both reach views
        // from eventlog_activity through synthetic properties.
        setContentView(R.layout.eventlog_activity)
        setupToolbar()
        setupButtons()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The up arrow closes the activity, but control still falls through, and the result of
            // super is returned.
            android.R.id.home -> {
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun attachBaseContext(newBase: Context) {
        // Wraps the base context with Sydalio before anything loads, so its text handling covers
        // the whole activity.
        super.attachBaseContext(Sydalio.wrap(newBase))
    }

    /**
     * Property shared by every tap on the tracking-sources button; it is created with the activity
     * but only touches eventLog_log when a read delivers results, which comes after onCreate has
     * set the layout.
     */
    private val trackingSourcesObserver = FunctionReadCallback<List<TrackingStatus>> { sources ->
        eventLog_log.append("\n\nTRACKING SOURCES: \n")
        for (source in sources) {
            eventLog_log.append("${source.activity.name} (${source.activity.code})  is tracked by ${source.source.name}\n")
        }
    }

    private fun showSolvaRenDetails() {
        // forceRefresh = true makes each tap refresh the sources instead of reusing an earlier
        // result, so the created/updated times match the latest read.
        ReadTrackingSources(
            callback = FunctionReadCallback { sources ->
                val solvaRenSource = sources.firstOrNull { it.source == TrackingSource.MOTION_TAG }

                // The counters and transmission times in this block come from preferences; only
                // the two Source lines come from the read itself.
                eventLog_log.append("\n\nMOTION TAG ---- > \n")
                eventLog_log.append("\tID: ${preferences.solvaRenUserId}\n")
                eventLog_log.append("\tFIRST TRANSMISSION EVENT: ${preferences.solvaRenFirstTransmission}\n")
                eventLog_log.append("\tLAST TRANSMISSION EVENT: ${preferences.solvaRenLastTransmission}\n")
                eventLog_log.append("\tTRANSMISSION EVENTS COUNT: ${preferences.solvaRenTransmissionCount}\n")
                eventLog_log.append("\tLAST ERROR EVENT: ${preferences.solvaRenLastError}\n")
                eventLog_log.append("\tERROR EVENTS COUNT: ${preferences.solvaRenErrorCount}\n")
                // When no status has source MOTION_TAG, solvaRenSource is null and both "Source"
                // lines print the text "null" instead of failing.
                eventLog_log.append("\tSource created: ${solvaRenSource?.createdAt}\n")
                eventLog_log.append("\tSource updated: ${solvaRenSource?.updatedAt}\n")
                eventLog_log.append("< ---- \n")
            },
            executor = CoroutineScope(Dispatchers.IO),
            mainThread = lifecycleScope,
            repository = trackingStatusesCache,
            lastUpdateTable = SharedTimeStore,
            lastFailureTable = SequenceStoreImpl,
            forceRefresh = true
        ).perform()
    }
}

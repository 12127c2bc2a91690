/*
 * Lets the user resolve journeys that have no transaction type yet. A hosted
 * UndefinedJourneyFragment reports four actions: accept all, discard, change type and long click.
 * Each action is applied locally first, by adding the journey ids to the fragment's selectedIds,
 * and is then confirmed through a snackbar with an undo action. The server call runs only when
 * that snackbar is dismissed: journeys with a type are defined and the transaction cache is
 * re-read through ReadTransactions, and discarded journeys are deleted. Undo removes the ids again
 * and sets skipNextSync, so the dismissal that follows the undo tap skips exactly one server call.
 * Child screens return results under request codes 100 (journey details) and 2000 (settings).
 */
package com.zenrania.changers.view.undefinedjourneys

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.sydalio.android.Sydalio
import com.zenrania.changers.allianz.R
import com.zenrania.changers.data.couchbase.SequenceStoreImpl
import com.zenrania.changers.data.couchbase.SharedTimeStore
import com.zenrania.changers.data.web.errorhandling.ApiError
import com.zenrania.changers.data.web.errorhandling.ErrorInfo
import com.zenrania.changers.data.web.shared.ServerConfig
import com.zenrania.changers.data.web.tracking.ITrackingApi
import com.zenrania.changers.domain.model.activity.CreateMobilityActivityResponse
import com.zenrania.changers.domain.model.shared.Constants
import com.zenrania.changers.domain.model.theming.Colour
import com.zenrania.changers.domain.model.tracking.TransactionType
import com.zenrania.changers.domain.model.tracking.UndefinedJourney
import com.zenrania.changers.domain.model.transaction.ReadTransactions
import com.zenrania.changers.errors.ErrorReporter
import com.zenrania.changers.service.webapi.callbacks.BaseCallback
import com.zenrania.changers.shared.callback.EmptyReadCallback
import com.zenrania.changers.view.customviews.StyleableButton
import com.zenrania.changers.view.customviews.StyleableTextView
import com.zenrania.changers.view.shared.CategoryResources
import com.zenrania.changers.view.shared.RepositoryProvider
import com.zenrania.changers.view.shared.ViewUtils
import com.zenrania.commonclient.format.ValueFormatter
import com.zenrania.commonclient.stylesheet.Stylesheets
import com.google.android.material.button.MaterialButton
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.joda.time.DateTime

/**
 * Implements both fragment listener interfaces, so the journey list and the tutorial overlay call
 * back into this activity; these callbacks read the lateinit fragment, which onCreate binds.
 */
class UndefinedListActivity : UndefinedListActivityBase(), UndefinedJourneyFragment.OnUndefinedJourneyInteractionListener, UndefinedTutorialFragment.OnCloseListener {

    /**
     * Assigned in onCreate through bindJourneyFragment; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var fragment: UndefinedJourneyFragment

    // To prevent unintended defining of undefined journeys
    private var skipNextSync: Boolean = false

    /**
     * Snackbar for the accept-all action, where b holds every definition from that batch. Undo
     * restores all of their ids together. Any other dismissal, such as a timeout, a swipe or a
     * newer snackbar replacing this one, sends all definitions in a single defineJourneys request.
     */
    private fun showAcceptedSnackbar(b: List<ITrackingApi.DefineJourneysRequestData.JourneyDefinition>) = run {
        val snackbar = Snackbar
          .make(
            findViewById<CoordinatorLayout>(R.id.activity_undefinedList_coordinatorLayout),
            translation.text(R.string.undefined_jouneys_all_accepted),
            Constants.INSTANCE.snackbarDuration
          )
            .setAction(
              translation.text(R.string.undo),
              View.OnClickListener {
                  undoJourneyAcceptance(b.map { it.journeyId })
              })
            .setActionTextColor(ContextCompat.getColor(this, R.color.blue_changers))
            .addCallback(object : Snackbar.Callback() {
                override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
                    super.onDismissed(transientBottomBar, event)
                    // Snackbar also calls onDismissed after the undo tap. undoJourneyAcceptance
                    // has already set skipNextSync by then, so defineJourneys returns without
                    // calling the server.
                    this@UndefinedListActivity.defineJourneys(b)
                }
            })

        val sbView = snackbar.view
        // The grey background and the white text below are fixed here, unlike showUndoSnackbar,
        // which reads its colours from stylesheets.
        sbView.setBackgroundColor(Color.DKGRAY)
        val textView = sbView.findViewById(R.id.snackbar_text) as AppCompatTextView
        textView.setTextColor(Color.WHITE)
        snackbar.show()
    }

    /**
     * Order matters only in that the flag must be set before the snackbar's onDismissed runs; the
     * click listener runs before that callback.
     */
    private fun undoJourneyAcceptance(journeyIds: List<Long>) = run {
        removeAcceptedJourneys(journeyIds)
        skipNextSync = true
    }

    /**
     * Goes through a set so that every copy of an id is removed and the fragment gets a fresh list
     * it can react to. For example, selectedIds [3, 5, 7] minus [5] gives [3, 7].
     */
    private fun removeAcceptedJourneys(journeyIds: List<Long>) = run {
        val selectedIds = fragment.selectedIds.toMutableSet()
        selectedIds.removeAll(journeyIds)
        fragment.selectedIds = selectedIds.toList()
    }

    private fun addAcceptedJourney(journey: Long) = run {
        addAcceptedJourneys(listOf(journey))
    }

    /**
     * The set drops duplicates and keeps insertion order, so accepting an id twice stores it once.
     * For example, [3, 5] plus [5, 9] becomes [3, 5, 9].
     */
    private fun addAcceptedJourneys(journeyIds: List<Long>) = run {
        val selectedIds = fragment.selectedIds.toMutableSet()
        selectedIds.addAll(journeyIds)
        fragment.selectedIds = selectedIds.toList()
    }

    private fun bindJourneyFragment() = run {
        // The layout must declare the fragment statically under this id; otherwise the cast fails.
        fragment = supportFragmentManager.findFragmentById(R.id.undefined_list_UndefinedJourneyFragment) as UndefinedJourneyFragment
    }

    /**
     * Defines one journey with the chosen type, then re-reads the affected transactions so cached
     * activities include the new ones.
     */
    private fun defineJourneyAndReadTransactions(journeyId: Long, t: TransactionType) = run {
        // Consumes the flag set by an undo, so only the one call tied to that dismissal is
        // skipped.
        if (skipNextSync) {
            skipNextSync = false
            return@run
        }

        trackingApi.solvaRenDefineJourneys(object : BaseCallback<ArrayList<CreateMobilityActivityResponse>>() {
            override fun onSuccess(pNewActivities: ArrayList<CreateMobilityActivityResponse>) {
                // The refresh window runs from the earliest date among the newly created
                // activities up to today in the server's timezone, both as yyyy-MM-dd. This way
                // journeys defined for past days are refreshed too.
                val start = ValueFormatter.instance.earliestDate(pNewActivities).toString("yyyy-MM-dd")
                val end = DateTime.now(ServerConfig.serverTimezone).toString("yyyy-MM-dd")

                // Differs from defineJourneys only in the second scope, which here is this
                // activity's lifecycleScope; that scope is cancelled when the activity is
                // destroyed.
                val readTransactions = ReadTransactions(
                  EmptyReadCallback(),
                  CoroutineScope(Dispatchers.IO),
                  lifecycleScope,
                  RepositoryProvider.instance.provideActivityCacheRepository(),
                  SharedTimeStore,
                  SequenceStoreImpl,
                  start,
                  end,
                  TransactionType.getAllTravelActivities().map { it.code },
                  CategoryResources.instance.categorySlugs(),
                  forceRefresh = true
                )

                readTransactions.perform()
            }
        }, ITrackingApi.DefineJourneysRequestData(listOf(ITrackingApi.DefineJourneysRequestData.JourneyDefinition(journeyId, t.code))))
    }

    /**
     * Batch version used by accept-all. It sends every definition in one request and refreshes the
     * cache the same way as the single-journey path.
     */
    private fun defineJourneys(journeys: List<ITrackingApi.DefineJourneysRequestData.JourneyDefinition>) = run {
        if (skipNextSync) {
            skipNextSync = false
            return@run
        }

        trackingApi.solvaRenDefineJourneys(object : BaseCallback<ArrayList<CreateMobilityActivityResponse>>() {
            override fun onSuccess(pNewActivities: ArrayList<CreateMobilityActivityResponse>) {
                val start = ValueFormatter.instance.earliestDate(pNewActivities).toString("yyyy-MM-dd")
                val end = DateTime.now(ServerConfig.serverTimezone).toString("yyyy-MM-dd")

                val readTransactions = ReadTransactions(
                  EmptyReadCallback(),
                  CoroutineScope(Dispatchers.IO),
                  CoroutineScope(Dispatchers.Main),
                  RepositoryProvider.instance.provideActivityCacheRepository(),
                  SharedTimeStore,
                  SequenceStoreImpl,
                  start,
                  end,
                  TransactionType.getAllTravelActivities().map { it.code },
                  CategoryResources.instance.categorySlugs(),
                  forceRefresh = true
                )

                readTransactions.perform()
            }
        }, ITrackingApi.DefineJourneysRequestData(journeys))
    }

    /**
     * Used when a journey is discarded, that is, accepted with no type. The success result is
     * ignored, and failures go to BaseCallback's own handling.
     */
    private fun deleteJourney(journeyId: Long) = run {
        if (skipNextSync) {
            skipNextSync = false
            return@run
        }

        trackingApi.solvaRenDeleteJourneys(object : BaseCallback<Any>() {
            override fun onSuccess(result: Any) {
                // Noop
            }
        }, ITrackingApi.DeleteJourneysRequest(listOf(journeyId)))
    }

    /**
     * Persists the always-accept choice returned from the settings screen.
     */
    private fun saveJourneySettings(alwaysAccept: Boolean) = run {
        trackingApi.solvaRenSaveSettings(object : BaseCallback<ITrackingApi.SolvaRenSettings>() {

            override fun shouldSkipDialog(errorInfo: ErrorInfo?, attempt: Int): Boolean {
                // When the server reports DEFINE_JOURNEYS_FIRST, this callback shows
                // DefineJourneysDialog and returns true. Every other error returns false and keeps
                // the base behaviour.
                if (errorInfo?.apiError == ApiError.DEFINE_JOURNEYS_FIRST) {
                    showSettingsDialog()
                    return true
                }

                return false
            }

            override fun onSuccess(settings: ITrackingApi.SolvaRenSettings) {
                // Noop
            }
        }, ITrackingApi.SolvaRenSettings(alwaysAccept))
    }

    /**
     * The toolbar's own title is blanked because the visible title is the separate toolbar_title
     * view, whose text is set through Sydalio.
     */
    private fun setupToolbar() = run {
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setToolbarColor(R.color.blue_walk_darker)
        toolbar.title = ""
        val toolbarTitle: TextView = findViewById(R.id.toolbar_title)
        Sydalio.setText(toolbarTitle, translation.text(R.string.undefined_jouneys))

        setSupportActionBar(toolbar)

        supportActionBar?.run {
            title = ""
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(ViewUtils.getBackIcon(this@UndefinedListActivity))
        }

        window.navigationBarColor = Color.BLACK

        applyToolbarStyle(toolbar, findViewById<StyleableTextView>(R.id.toolbar_title))
    }

    /**
     * Accepting the prompt starts a new instance of this same activity through newIntent;
     * dismissing it does nothing.
     */
    private fun showSettingsDialog() = run {
        val tag = DefineJourneysDialog::class.simpleName
        val dialog = DefineJourneysDialog.create().setListener(object: DefineJourneysDialog.PromptListener {
            override fun onDismiss() {
                // No-op
            }

            override fun onAccept() {
                this@UndefinedListActivity.startActivity(newIntent(this@UndefinedListActivity))
            }
        })
        dialog.show(this@UndefinedListActivity.supportFragmentManager, tag)
    }

    private fun showTutorial(requestedByUser: Boolean = false) = run {
        // Shows the tutorial automatically only once per install preference, but always when the
        // info menu item asks for it.
        if (!prefs.undefinedTutorialShown || requestedByUser) {
            supportFragmentManager
                .beginTransaction()
                .add(R.id.undefinedlist_tutorialLayout, UndefinedTutorialFragment(), "UndefinedTutorial")
                .runOnCommit(object : Runnable {
                    override fun run() {
                        // The preference flips only after the commit actually executes, not when
                        // the transaction is queued.
                        prefs.undefinedTutorialShown = true
                    }
                })
                .commitAllowingStateLoss()
        }
    }

    /**
     * Here b is the journey id and t is the chosen type, or null when the journey is being
     * discarded. The message, the undo action and the dismissal path all depend on whether t is
     * null.
     */
    private fun showUndoSnackbar(b: Long, t: TransactionType?) = run {
        val resource = CategoryResources.instance.activityResourcesFor(t)
        val message = if (t != null) {
            // Prefers the category's localized track name and falls back to the enum constant's
            // name when CategoryResources has no entry for the type.
            val type: String = if (resource != null) Sydalio.getStringNoDefaultValue(this, resource.nameOfTrack) else t.name
            translation.format(R.string.undefined_jouneys_undo_desc, type)
        } else {
            translation.text(R.string.undefined_jouneys_undo_discard)
        }

        val buttonStyle = Stylesheets.getStylesheet(".uj-undo-button")
        // Uses the stylesheet's text-color if one is present and falls back to the app's blue
        // otherwise. The same fallback pattern gives the background DKGRAY below.
        val actionColor = buttonStyle.getStyle("text-color")?.let { Colour.parse(it).asInt } ?: ContextCompat.getColor(this, R.color.blue_changers)

        val snackbar = Snackbar
          .make(
            findViewById<CoordinatorLayout>(R.id.activity_undefinedList_coordinatorLayout),
            message,
            Constants.INSTANCE.snackbarDuration
          )
          .setAction(
            translation.text(R.string.undo),
            View.OnClickListener {
                undoJourneyAcceptance(listOf(b))
            }
          )
          .setActionTextColor(actionColor)
          .addCallback(object : Snackbar.Callback() {
              override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
                  super.onDismissed(transientBottomBar, event)
                  // A non-null type means the journey is defined with that type; null means it is
                  // deleted.
                  if (t != null) {
                      defineJourneyAndReadTransactions(b, t)
                  } else {
                      deleteJourney(b)
                  }
              }
          })

        val style = Stylesheets.getStylesheet(".uj-undo")
        val backgroundColor = style.getStyle("background-color")?.let { Colour.parse(it).asInt } ?: Color.DKGRAY

        val sbView = snackbar.view
        sbView.setBackgroundColor(backgroundColor)

        val textStyle = Stylesheets.getStylesheet(".uj-undo-text")
        val textView = sbView.findViewById(R.id.snackbar_text) as AppCompatTextView
        StyleableTextView.applyStylesheet(textView, textStyle)

        val actionTextView = sbView.findViewById(R.id.snackbar_action) as MaterialButton
        StyleableButton.applyTo(actionTextView, buttonStyle)

        snackbar.show()
    }

    /**
     * Marks the whole batch as accepted locally before the snackbar appears, so the list updates
     * immediately while the server call waits for dismissal.
     */
    override fun onTransactionsSelected(definitions: List<ITrackingApi.DefineJourneysRequestData.JourneyDefinition>) = run {
        addAcceptedJourneys(definitions.map { it.journeyId })
        showAcceptedSnackbar(definitions)
    }

    /**
     * A plain click is handled as a discard, so the null type later routes the dismissal to
     * deleteJourney.
     */
    override fun onJourneyClicked(journey: UndefinedJourney) = run {
        addAcceptedJourney(journey.id)
        showUndoSnackbar(journey.id, null)
    }

    /**
     * Same local acceptance as a click, but the type carried into the snackbar makes dismissal
     * define the journey instead of deleting it.
     */
    override fun onJourneyTypeChanged(journey: UndefinedJourney, type: TransactionType) = run {
        addAcceptedJourney(journey.id)
        showUndoSnackbar(journey.id, type)
    }

    override fun onJourneyLongClicked(item: UndefinedJourney) = run {
        // Request code 100 is matched in onActivityResult, where the details screen's chosen type
        // comes back.
        startActivityForResult(UndefinedJourneyDetailsActivity.newIntent(this, item), 100)
        overridePendingTransition(R.anim.slide_in_right, R.anim.no_anim)
    }

    override fun onClose() = run {
        // The tag must match the one used in showTutorial; otherwise nothing is found and the
        // overlay stays.
        val fragment = supportFragmentManager.findFragmentByTag("UndefinedTutorial")
        if (fragment != null) {
            supportFragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A cancelled child screen changes nothing, for either request code.
        if (resultCode != RESULT_OK) {
            return
        }

        when (requestCode) {
            100 -> {
                if (data != null && data.extras != null) {
                    // Missing keys read as 0 for both values, so the journey id and the type code
                    // default to 0 rather than failing.
                    val chosenActivityType = data.extras!!.getInt("CHOSEN_ACTIVITY_TYPE")
                    val journeyId = data.extras!!.getLong("JOURNEY_ID")
                    val t = TransactionType.fromCode(chosenActivityType)

                    addAcceptedJourney(journeyId)
                    showUndoSnackbar(journeyId, t)
                }
            }
            // Results from the settings screen. Accept-all asks the fragment to publish its
            // transactions first, and the always-accept setting is then saved regardless of
            // whether accept-all was chosen.
            2000 -> {
                // A missing intent or missing extras count as false for both options.
                val acceptAll = data?.extras?.getBoolean("UNDEFINED_SETTINGS_ACCEPT_ALL") ?: false
                val alwaysAccept = data?.extras?.getBoolean("UNDEFINED_SETTINGS_ALWAYS_ACCEPT") ?: false

                if (acceptAll) {
                    fragment.publishTransactions()
                }

                saveJourneySettings(alwaysAccept)
            }
        }
    }

    override fun onBackPressed() = run {
        // Matches the Up button's exit, including the same slide-in-left animation.
        finish()
        overridePendingTransition(android.R.anim.slide_in_left, R.anim.no_anim)
    }

    override fun attachBaseContext(newBase: Context) {
        // The wrapped context becomes this activity's base context, so every later resource and
        // string lookup goes through Sydalio's wrapper.
        super.attachBaseContext(Sydalio.wrap(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.undefinedlist_activity)

        // Bound before any listener callback can arrive from the fragment, because every accept
        // and undo path reads fragment.selectedIds.
        bindJourneyFragment()

        setupToolbar()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The inflater is passed through Sydalio twice, and localizeMenu then runs on the inflated
        // menu with the same menu resource.
        var inflater = Sydalio.getMenuInflater(this, menuInflater)
        inflater = Sydalio.getMenuInflater(inflater)
        inflater.inflate(R.menu.undefined_list, menu)
        Sydalio.localizeMenu(inflater, R.menu.undefined_list, menu)

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                overridePendingTransition(android.R.anim.slide_in_left, R.anim.no_anim)
                return true
            }
            R.id.action_info -> {
                showTutorial(true)
                return true
            }
            R.id.action_settings -> {
                // Request code 2000 is matched in onActivityResult to read the accept-all and
                // always-accept choices.
                startActivityForResult(UndefinedJourneySettings.newIntent(this), 2000)
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onStart() {
        super.onStart()

        // Clears any flag left from before the activity stopped, so it cannot swallow the first
        // server call after the user returns.
        skipNextSync = false

        ErrorReporter.register(this, null)

        // Called with the default argument, so the tutorial appears only if the preference says it
        // has not been shown.
        showTutorial()
    }

    companion object {

        /**
         * Also used by the DefineJourneysDialog accept handler to reopen this screen.
         */
        fun newIntent(context: Context): Intent = run {
            Intent(context, UndefinedListActivity::class.java)
        }
    }
}

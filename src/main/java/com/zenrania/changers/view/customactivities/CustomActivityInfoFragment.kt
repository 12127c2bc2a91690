/*
 * Shows one custom activity's details and lets the user record it. newInstance puts the spec id
 * and an optional category slug into the arguments. onStart reads the spec from a Couchbase-backed
 * store on an IO coroutine. assignDetailsToView then stores it in activitySpec, fills the title,
 * reward, CO2 values and action button once the fragment is resumed, and loads the editorial HTML
 * into the WebView. The action button opens the QR scanner through the host or asks for a duration
 * or a confirmation, then runs AddCustomActivity. Its callback refreshes statistics, shows a
 * reward prompt and publishes the new activity id as a fragment result.
 */
package com.zenrania.changers.view.customactivities

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentResultListener
import androidx.lifecycle.lifecycleScope

import com.sydalio.android.Sydalio
import com.zenrania.changers.BuildConfig
import com.zenrania.changers.allianz.R
import com.zenrania.changers.app.App
import com.zenrania.changers.auth.AuthTokenCache
import com.zenrania.changers.errors.ErrorReporter
import com.zenrania.changers.data.couchbase.SequenceStoreImpl
import com.zenrania.changers.data.couchbase.SharedTimeStore
import com.zenrania.changers.data.couchbase.customactivity.CustomActivitySpecStore
import com.zenrania.changers.data.repository.activity.ActivityRepository
import com.zenrania.changers.data.web.errorhandling.ErrorInfo
import com.zenrania.changers.domain.model.activity.CreateCustomActivityResponse
import com.zenrania.changers.domain.model.activity.CustomActivitySpec
import com.zenrania.changers.domain.model.shared.Weight
import com.zenrania.changers.domain.usecase.customactivity.AddCustomActivity
import com.zenrania.changers.domain.usecase.statistics.ReadCurrentUserStatistics
import com.zenrania.changers.domain.usecase.statistics.ReadOrganisationStatistics
import com.zenrania.changers.service.sync.SyncTimestampStore
import com.zenrania.changers.service.webapi.RetrofitProvider
import com.zenrania.changers.shared.BrandFlavor
import com.zenrania.changers.shared.callback.FunctionReadCallback
import com.zenrania.changers.view.customviews.StyleableImageButton
import com.zenrania.changers.view.customviews.StyleableTextView
import com.zenrania.changers.view.manualtracking.dialog.PromptDialog
import com.zenrania.changers.view.manualtracking.dialog.TrackingPromptFactory
import com.zenrania.changers.view.shared.DurationPickerDialogFragment
import com.zenrania.changers.view.shared.ViewUtils
import com.zenrania.commonclient.format.NumberFormatter
import com.zenrania.commonclient.format.ValueFormatter
import com.zenrania.commonclient.view.shared.ActivityWebChromeClient
import com.google.android.material.floatingactionbutton.FloatingActionButton

import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers

class CustomActivityInfoFragment : CustomActivityFragmentBase() {
    /**
     * Null when the spec had no category or no slug; it is passed to ViewUtils.getContextColor to
     * pick the header colour.
     */
    private var categorySlug: String? = null
    private var activityId: Long? = null
    /**
     * The host activity, kept only when it implements ActivityActions; every call goes through ?.,
     * so events are dropped while it is null.
     */
    private var listener: ActivityActions? = null
    /**
     * Assigned only in assignDetailsToView; updateActionButton, the click handlers and the add
     * flow read it, so they need a finished first load.
     */
    private lateinit var activitySpec: CustomActivitySpec
    private lateinit var activityRepository: ActivityRepository
    /**
     * specDatabase serves showSpecDetails and database serves loadDescriptionHtml; each is created
     * lazily over App.couchbase on first use, from an IO coroutine.
     */
    private var specDatabase: CustomActivitySpecStore? = null
    private var database: CustomActivitySpecStore? = null

    /**
     * Implemented by the hosting activity; onActivityAdded is called with the spec's categoryId
     * widened to Long.
     */
    interface ActivityActions {
        fun closeActivity()
        fun startQrScanner()
        fun onActivityAdded(activityId: Long)
    }

    /*
     * fire of coroutine to load activity spec and assign it to view when available
     * synchronized on loading property to avoid double loading
     */
    private val loading = AtomicBoolean(false)
    /**
     * onStart calls this on every start, so the spec and its completed state are re-read each time
     * the fragment becomes visible, unless an earlier read is still pending.
     */
    private fun showSpecDetails() {
        if (loading.getAndSet(true)) {
            return
        }
        GlobalScope.launch(Dispatchers.IO) {
            // Checked on the IO thread before any store access, so a fragment removed after
            // onStart does not read the spec.
            if (!isAdded) {
                loading.set(false)
                return@launch
            }
            var spec = specDatabase
            if (spec == null) {
                spec = CustomActivitySpecStore(App.couchbase)
                specDatabase = spec
            }
            // When the store returns null for this id, the host is asked to close the screen; that
            // call is made from the IO thread.
            val activitySpec = spec.findById(activityId!!)
            if (activitySpec == null) {
                listener?.closeActivity()
                return@launch
            }
            // Called from the IO thread; all view work inside is deferred by
            // ViewUtils.runWhenResumed.
            assignDetailsToView(activitySpec)
        }
    }

    private fun assignDetailsToView(activitySpec: CustomActivitySpec) {
        // Stored before the view work, so updateActionButton and the click handlers can read the
        // spec even while the UI block waits for the resumed state.
        this.activitySpec = activitySpec
        // r serves as the Context for the colour lookup and for loading drawables.
        ViewUtils.runWhenResumed(this) { r ->
            val title = requireView().findViewById<StyleableTextView>(R.id.misc_editorial_title)
            Sydalio.setText(title, activitySpec.name)
            val button = requireView().findViewById<FloatingActionButton>(R.id.misc_editorial_button)
            button.visibility = View.VISIBLE
            // Set the bar color in dependency of the category
            val barColor = ViewUtils.getContextColor(r, categorySlug)
            val header = requireView().findViewById<ConstraintLayout>(R.id.misc_editorial_bar)
            // An existing background is tinted with MULTIPLY so its shape and shading stay;
            // without one, the bar is filled with the flat colour.
            val headerBackground = header.background
            if (headerBackground != null) {
                headerBackground.colorFilter = PorterDuffColorFilter(barColor, PorterDuff.Mode.MULTIPLY)
            } else {
                requireView().findViewById<ConstraintLayout>(R.id.misc_editorial_bar).setBackgroundColor(barColor)
            }
            val close = ContextCompat.getDrawable(r, R.drawable.crosswhite)
            var tintedClose: Drawable? = null
            if (close != null) {
                // mutate() gives this copy its own state, so the tint does not change other users
                // of the crosswhite drawable.
                tintedClose = close.mutate()
                if (tintedClose != null) {
                    DrawableCompat.setTint(tintedClose, barColor)
                    requireView().findViewById<StyleableImageButton>(R.id.customActivityInfo_close).setImageDrawable(tintedClose)
                }
            }

            // Replace the icon, when activity is already completed
            updateActionButton()
            val recoins = requireView().findViewById<StyleableTextView>(R.id.misc_editorial_recoins)
            Sydalio.setText(recoins, NumberFormatter.formatWhole(activitySpec.recoins))
            // The plural label uses recoins.toInt(), which truncates, so 1.9 recoins selects the
            // plural form for 1.
            val recoinsLabel = requireView().findViewById<StyleableTextView>(R.id.misc_editorial_recoinsLabel)
            Sydalio.setText(recoinsLabel, translation.formatPair(R.plurals.coin_name, activitySpec.recoins.toInt()))

            // Set the co2 values optional
            if ((activitySpec.co2Avoided?.kg ?: 0.0) > 0) {
                // Only a positive kg value gets here; it is formatted in the App.weightUnit unit.
                val bee = requireView().findViewById<ImageView>(R.id.misc_editorial_bee)
                bee.visibility = View.VISIBLE
                val co2 = requireView().findViewById<StyleableTextView>(R.id.misc_editorial_co2)
                co2.visibility = View.VISIBLE
                val co2Label = requireView().findViewById<StyleableTextView>(R.id.misc_editorial_co2_savingsLabel)
                co2Label.visibility = View.VISIBLE
                Sydalio.setText(co2, ValueFormatter.instance.formatCo2Weight(translation, activitySpec.co2Avoided, App.weightUnit))
                Sydalio.setText(co2Label, translation.formatSingle(R.string.co2_savings))
            } else {
                // A null or non-positive co2Avoided hides the bee, value and label as INVISIBLE,
                // which keeps their layout space, unlike GONE.
                val bee = requireView().findViewById<ImageView>(R.id.misc_editorial_bee)
                bee.visibility = View.INVISIBLE
                val co2 = requireView().findViewById<StyleableTextView>(R.id.misc_editorial_co2)
                co2.visibility = View.INVISIBLE
                val co2Label = requireView().findViewById<StyleableTextView>(R.id.misc_editorial_co2_savingsLabel)
                co2Label.visibility = View.INVISIBLE
            }

            // load html web content
            loadDescriptionHtml()

            // allow the details to be loaded again
            loading.set(false)
        }
    }

    /**
     * Reads the spec again through its own store to get the editorial text. The spinner shown here
     * is hidden when the text is empty, after the HTML is loaded, or by the chrome client at full
     * progress.
     */
    private fun loadDescriptionHtml() {
        requireView().findViewById<View>(R.id.misc_editorial_progress).visibility = View.VISIBLE
        GlobalScope.launch(Dispatchers.IO) {
            if (database == null) {
                database = CustomActivitySpecStore(App.couchbase)
            }
            val newSpec = database!!.findById(activityId!!)
            val editorial = newSpec?.editorial
            // TextUtils.isEmpty is true for null and for "", so a missing spec or editorial also
            // takes the else branch.
            if (!TextUtils.isEmpty(editorial)) {
                val html = ViewUtils.wrapInHtml(editorial)
                // The WebView is touched only after launchWhenResumed, because this coroutine runs
                // on the IO dispatcher.
                lifecycleScope.launchWhenResumed {
                    val contentWebView: WebView = requireView().findViewById(R.id.title_and_web_webview)
                    contentWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null)
                    contentWebView.setHorizontalScrollBarEnabled(false)
                    requireView().findViewById<View>(R.id.misc_editorial_progress).visibility = View.INVISIBLE
                }
            } else {
                lifecycleScope.launchWhenResumed {
                    requireView().findViewById<View>(R.id.misc_editorial_progress).visibility = View.INVISIBLE
                }
            }
        }
    }

    /**
     * Reverses showLoading: hides the spinner and restores the icon that matches the spec's
     * current state.
     */
    private fun hideProgressAndRefresh() {
        requireView().findViewById<View>(R.id.misc_editorial_progress).visibility = View.INVISIBLE
        updateActionButton()
    }

    private fun initRepository() {
        // Runs in onViewCreated, so the repository exists before the action button can trigger
        // addActivity.
        activityRepository = ActivityRepository(AuthTokenCache.instance, RetrofitProvider.activityRetrofit, App.couchbase)
    }

    private fun readArguments() {
        val args: Bundle = requireArguments()
        categorySlug = args.getString("category_slug")
        // getLong falls back to 0 when the argument is absent, so activityId is never null after
        // onCreate and the later !! uses hold.
        activityId = java.lang.Long.valueOf(args.getLong("activity_id", 0L))
    }

    private fun updateActionButton() {
        val button = requireView().findViewById<FloatingActionButton>(R.id.misc_editorial_button)
        val context = button.context
        // A completed spec shows the done icon even if it uses QR codes. Otherwise the QR icon
        // needs both the build flag and usesQrCode == true (null counts as false). Any other case
        // gets the default add icon.
        button.setImageDrawable(ContextCompat.getDrawable(context, if (activitySpec.completed) R.drawable.custom_activity_info_button_done else if (BuildConfig.ENABLE_QRCODE_SCANNER && activitySpec.usesQrCode == true) R.drawable.custom_activity_info_qrcode else R.drawable.custom_activity_info_button))
    }

    /**
     * Receives the outcome of the AddCustomActivity run started in addActivity.
     */
    private val callback: AddCustomActivity.ActivityCallback = object : AddCustomActivity.ActivityCallback {
        override fun onError(t: Throwable) {
            ErrorReporter.instance.handleThrowable(t)
            // Once the fragment is removed, only the error report happens, since requireView would
            // throw.
            if (!isAdded) {
                return
            }
            hideProgressAndRefresh()
        }

        override fun onSuccess(customActivity: CreateCustomActivityResponse) {
            // Statistics are refreshed on every success, whether or not a prompt follows.
            loadStatistics()
            val coins = activitySpec.recoins
            val co2 = activitySpec.co2Avoided?.kg ?: 0.0
            // A spec with no reward, e.g. 0 coins and no CO2, only restores the button: no dialog
            // and no fragment result.
            if (coins <= 0.0 && co2 <= 0.0) {
                ViewUtils.runWhenResumed(this@CustomActivityInfoFragment) { hideProgressAndRefresh() }
                return
            }
            ViewUtils.runWhenResumed(this@CustomActivityInfoFragment) { r ->
                var dialog: PromptDialog
                // Any positive CO2 gets the reward prompt with weight. Otherwise brands without
                // pretty prompts get the plain reward prompt, and the rest choose by category
                // slug. For example, 50 coins, no CO2 and slug "sport" give sportPrompt; an
                // unknown or null slug falls back to the plain reward prompt.
                dialog = if (co2 > 0) {
                    TrackingPromptFactory.rewardPrompt(translation, coins, Weight(co2))
                } else if (!BrandFlavor.instance.isPrettyRewardPrompts) {
                    TrackingPromptFactory.rewardPrompt(translation, coins)
                } else {
                    when (activitySpec.customActivityCategory?.slug) {
                        "sport" -> TrackingPromptFactory.sportPrompt(translation, coins)
                        "medical" -> TrackingPromptFactory.medicalPrompt(translation, coins)
                        "conscious_living" -> TrackingPromptFactory.consciousLivingPrompt(translation, coins)
                        "nutrition" -> TrackingPromptFactory.nutritionPrompt(translation, coins)
                        "safety" -> TrackingPromptFactory.safetyPrompt(translation, coins)
                        else -> TrackingPromptFactory.rewardPrompt(translation, coins)
                    }
                }
                // When the prompt reports the addition and categoryId is set, the host activity
                // gets RESULT_OK with that id under RESULT_TYPE, and the listener gets the same
                // id. With no categoryId, nothing is reported.
                dialog.setActivityAddedListener {
                        activitySpec.categoryId?.let {
                            lifecycleActivity?.setResult(android.app.Activity.RESULT_OK, Intent().putExtra("RESULT_TYPE", it))
                            listener?.onActivityAdded(
                                it.toLong()
                            )
                        }
                    }
                // The spinner is cleared and the icon restored before the dialog is shown.
                hideProgressAndRefresh()
                ViewUtils.runWhenResumed(this@CustomActivityInfoFragment) {
                    dialog.show(childFragmentManager, PromptDialog.TAG)
                    // The parent is told under activity_added_key, carrying the activityId from
                    // the server response rather than the spec id.
                    parentFragmentManager.setFragmentResult(
                        "activity_added_key", bundleOf(
                            Pair(
                                "activity_id",
                                customActivity.activityId
                            )
                        )
                    )
                }
            }
        }
    }

    /**
     * Results go to UserStatisticsCallback and OrganisationStatisticsCallback, which discard the
     * values.
     */
    private fun loadStatistics() {
        val timestamps = SharedTimeStore
        val sequences = SequenceStoreImpl
        ReadCurrentUserStatistics(FunctionReadCallback(UserStatisticsCallback), CoroutineScope(Dispatchers.IO), CoroutineScope(Dispatchers.Main), teamRepository, timestamps, sequences, true).perform()
        ReadOrganisationStatistics(FunctionReadCallback(OrganisationStatisticsCallback), CoroutineScope(Dispatchers.IO), CoroutineScope(Dispatchers.Main), statisticsState, timestamps, sequences, true).perform()
    }

    private fun setClickListeners() {
        requireView().findViewById<StyleableImageButton>(R.id.customActivityInfo_close).setOnClickListener { v -> listener?.closeActivity() }
        // Uses the same QR condition as updateActionButton. A completed spec without QR reaches
        // promptAddActivity, which shows the daily error dialog.
        requireView().findViewById<FloatingActionButton>(R.id.misc_editorial_button).setOnClickListener { v ->
            if (BuildConfig.ENABLE_QRCODE_SCANNER && activitySpec.usesQrCode == true) {
                listener?.startQrScanner()
            } else {
                promptAddActivity()
            }
        }
    }

    /**
     * JavaScript and DOM storage are enabled for the editorial HTML. The chrome client needs the
     * hosting activity, so nothing is set up while there is none.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {
        val l = lifecycleActivity
        if (l != null) {
            val webView = requireView().findViewById<WebView>(R.id.title_and_web_webview)
            webView.webChromeClient = object : ActivityWebChromeClient(l) {
                override fun onProgressChanged(view: WebView, progress: Int) {
                    super.onProgressChanged(view, progress)
                    // At 100 percent the spinner is set to GONE, while the other paths set it to
                    // INVISIBLE; both hide it.
                    if (progress >= 100) ViewUtils.runWhenResumed(this@CustomActivityInfoFragment) { r -> requireView().findViewById<View>(R.id.misc_editorial_progress).visibility = View.GONE }
                }
            }
            requireView().findViewById<WebView>(R.id.title_and_web_webview).settings.apply {
                javaScriptEnabled = true
                domStorageEnabled = true
            }
        }
    }

    /**
     * Swaps in the empty icon and shows the spinner; hideProgressAndRefresh reverses both.
     */
    private fun showLoading() {
        val button = requireView().findViewById<FloatingActionButton>(R.id.misc_editorial_button)
        button.setImageDrawable(ContextCompat.getDrawable(button.context, R.drawable.custom_activity_info_button_empty))
        requireView().findViewById<View>(R.id.misc_editorial_progress).visibility = View.VISIBLE
    }

    /**
     * eventDuration is in seconds when it comes from the duration picker, and null when it comes
     * from the confirmation dialog.
     */
    private fun addActivity(eventDuration: Long?) {
        if (!isAdded) return

        // Show the empty button and the progress while the activity is added
        showLoading()

        // Completion or failure is reported to callback, which restores the button and spinner.
        AddCustomActivity(
            activitySpec,
            activityRepository,
            lifecycleScope,
            CoroutineScope(Dispatchers.IO),
            SyncTimestampStore,
            callback,
            eventDuration
        ).perform()
    }

    /**
     * Has three outcomes. A completed spec shows the daily error dialog. A spec with allowDuration
     * == true asks for minutes first. Any other spec asks for a yes/no confirmation.
     */
    protected fun promptAddActivity() {
        if (!isAdded) return
        val context = lifecycleActivity
        if (context != null) {
            if (activitySpec.completed) {
                ErrorReporter.instance.showErrorDialog(
                    ErrorInfo(
                        translation.formatSingle(
                            R.string.entryTimeFrameDailyTitle
                        ),
                        translation.formatSingle(R.string.entryTimeFrameDailyDescription)
                    )
                )
            } else {
                if(activitySpec.allowDuration == true){
                    val fragment:DialogFragment = DurationPickerDialogFragment.newInstance(
                        activitySpec.name,
                        translation.formatSingle(R.string.activity_picker_how_long),
                        translation.formatSingle(R.string.manual_entry_add_button),
                        1,
                        10*60,
                    )
                        // Registered on childFragmentManager, where the picker is shown, with this
                        // fragment as lifecycle owner, and before show, so the picked value
                        // reaches addActivity.
                        childFragmentManager.setFragmentResultListener("duration_picker_request", this, object : FragmentResultListener {
                        override fun onFragmentResult(requestKey: String, bundle: Bundle) {
                            var durationInSeconds = bundle.getInt("duration_picker_minutes")
                            // Minutes are converted to seconds, e.g. 30 minutes becomes 1800.
                            addActivity(TimeUnit.MINUTES.toSeconds(durationInSeconds.toLong()));
                        }
                    })
                    fragment.show(childFragmentManager, "DurationPickerDialog")
                }
                else{
                    // Each builder call goes through a Sydalio wrapper. Read from the innermost:
                    // title, message with the spec name, a yes button that adds with no duration,
                    // and a no button that only dismisses.
                    Sydalio.setNegativeButton(
                        Sydalio.setPositiveButton(
                            Sydalio.setMessage(
                                Sydalio.setTitle(
                                    AlertDialog.Builder(
                                        ContextThemeWrapper(
                                            context,
                                            R.style.AppTheme_AlertDialogStyle
                                        )
                                    ), R.string.misc_prompt_confirm
                                ),
                                translation.formatWithUnit(
                                    R.string.misc_prompt_confirm_content,
                                    activitySpec.name
                                )
                            ),
                            translation.formatSingle(R.string.action_yes), { dialog, which ->
                                addActivity(null)
                                dialog.dismiss()
                            }),
                        translation.formatSingle(R.string.action_no),
                        { dialog, _ -> dialog.dismiss() }
                    ).show()
                }

            }
        }
    }

    /**
     * Lifecycle
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        val activity = lifecycleActivity
        // A host that does not implement ActivityActions leaves listener null, so close, scan and
        // added events are dropped.
        listener = if (activity is ActivityActions) activity else null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments are read before the view exists, so activityId and categorySlug are set by the
        // time onStart loads the spec.
        readArguments()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.customactivityinfo_fragment, container, false)
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onStart() {
        super.onStart()
        val contentWebView: WebView = requireView().findViewById(R.id.title_and_web_webview)
        // Paired with onStop, which pauses this WebView and its timers.
        contentWebView.onResume()
        contentWebView.resumeTimers()
        showSpecDetails()
    }

    override fun onStop() {
        super.onStop()
        val contentWebView: WebView = requireView().findViewById(R.id.title_and_web_webview)
        contentWebView.onPause()
        // pauseTimers applies to all WebViews in the process, not only this one; onStart resumes
        // them.
        contentWebView.pauseTimers()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The listeners read activitySpec only when clicked, not while they are being set up.
        setClickListeners()
        initRepository()
        setupWebView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * category_slug is stored only when both the category and its slug are non-null;
         * activity_id is always stored.
         */
        fun newInstance(activity: CustomActivitySpec): CustomActivityInfoFragment {
            val fragment = CustomActivityInfoFragment()
            val args = Bundle()
            with(args) {
                val category = activity.customActivityCategory
                if (category != null) {
                    val slug = category.slug
                    if (slug != null) {
                        putString("category_slug", slug)
                    }
                }
                putLong("activity_id", activity.id)
            }
            fragment.arguments = args
            return fragment
        }
    }
}

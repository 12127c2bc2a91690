/*
 * Shows the custom activities of one category as a list and lets the user log one of them.
 * newInstance stores only the category id and slug, onCreate rebuilds a minimal category from
 * them, onViewCreated shows the spinner and builds the adapter, and onStart starts loadSpecs.
 * loadSpecs runs a categories read and a specs read side by side; each stores its result in a
 * volatile field, and bindSpecs sorts and renders once resumed, then clears loadingFlag. A tap
 * leads through showDurationOrConfirm to addActivity, which posts the entry, shows a reward prompt
 * and reloads the list. The host context must implement ActivityListener.
 */
package com.zenrania.changers.view.customactivities

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ContextThemeWrapper
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sydalio.android.Sydalio
import com.zenrania.changers.BuildConfig
import com.zenrania.changers.R
import com.zenrania.changers.allianz.R as AppR
import com.zenrania.changers.data.couchbase.SequenceStoreImpl
import com.zenrania.changers.data.couchbase.SharedTimeStore
import com.zenrania.changers.data.web.errorhandling.ErrorInfo
import com.zenrania.changers.domain.model.activity.CreateCustomActivityResponse
import com.zenrania.changers.domain.model.activity.CustomActivityCategory
import com.zenrania.changers.domain.model.activity.CustomActivitySpec
import com.zenrania.changers.domain.model.shared.Weight
import com.zenrania.changers.domain.model.statistics.OrganisationStatistics
import com.zenrania.changers.domain.model.statistics.UserStatistics
import com.zenrania.changers.domain.usecase.customactivity.AddCustomActivity
import com.zenrania.changers.domain.usecase.customactivity.ReadCustomActivitySpecs
import com.zenrania.changers.domain.usecase.customactivity.ReadCustomCategories
import com.zenrania.changers.domain.usecase.statistics.ReadCurrentUserStatistics
import com.zenrania.changers.domain.usecase.statistics.ReadOrganisationStatistics
import com.zenrania.changers.errors.ErrorReporter
import com.zenrania.changers.service.sync.SyncTimestampStore
import com.zenrania.changers.service.webapi.callbacks.ErrorMapper
import com.zenrania.changers.shared.BrandFlavor
import com.zenrania.changers.shared.callback.FunctionReadCallback
import com.zenrania.changers.view.customactivities.itemtypes.CustomActivitiesAdapter
import com.zenrania.changers.view.customviews.StyleableTextView
import com.zenrania.changers.view.manualtracking.dialog.PromptDialog
import com.zenrania.changers.view.manualtracking.dialog.TrackingPromptFactory
import com.zenrania.changers.view.shared.CategoryResources
import com.zenrania.changers.view.shared.DurationPickerDialogFragment
import com.zenrania.changers.view.shared.RepositoryProvider
import com.zenrania.changers.view.shared.ViewUtils
import com.zenrania.changers.view.shared.ViewUtils2
import com.zenrania.commonclient.format.ChangersLogger
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class CustomActivityListFragment : CustomActivityListFragmentBase() {

    companion object {

        private const val KEY_CATEGORY_ID = "category_id"

        private const val KEY_CATEGORY_SLUG = "category_slug"

        /**
         * Only id and slug go into the arguments, so any other fields of the passed category are
         * lost once onCreate rebuilds it.
         */
        fun newInstance(category: CustomActivityCategory): CustomActivityListFragment {
            val f = CustomActivityListFragment()
            f.arguments = Bundle().also { args ->
                args.putLong(KEY_CATEGORY_ID, category.id)
                args.putString(KEY_CATEGORY_SLUG, category.slug)
            }
            return f
        }
    }

    /**
     * Set in onCreate from the arguments and holds only id and slug; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var customActivityCategory: CustomActivityCategory

    /**
     * Assigned in setupRecyclerView during onViewCreated; bindSpecs and addActivity both use it,
     * so neither may run before the view exists.
     */
    protected lateinit var mAdapter: CustomActivitiesAdapter

    protected val activityRepository by lazy {
        RepositoryProvider.instance.provideActivityRepository()
    }

    protected val categoriesCache by lazy {
        RepositoryProvider.instance.provideActivityCategoriesRepository()
    }

    /**
     * Category found by slug in the categories read, written from an IO coroutine. Stays null
     * until that read finishes, or for good if no slug matches.
     */
    @Volatile
    private var category: CustomActivityCategory? = null

    /**
     * Last spec list delivered. The categories callback binds only when this is already set, so
     * whichever read finishes second produces a bind that uses both results.
     */
    @Volatile
    private var activities: List<CustomActivitySpec>? = null

    private val activityStore by lazy {
        RepositoryProvider.instance.provideActivityCacheRepository()
    }

    /**
     * Both callbacks are empty, so nothing in this fragment changes with the results of these
     * reads.
     */
    private fun loadStatistics() {
        ReadCurrentUserStatistics(
            FunctionReadCallback<UserStatistics> { },
            CoroutineScope(Dispatchers.IO),
            lifecycleScope,
            teamRepository,
            SharedTimeStore,
            SequenceStoreImpl,
            true
        ).perform()
        ReadOrganisationStatistics(
            FunctionReadCallback<OrganisationStatistics> { },
            CoroutineScope(Dispatchers.IO),
            lifecycleScope,
            statisticsState,
            SharedTimeStore,
            SequenceStoreImpl,
            true
        ).perform()
    }

    /**
     * Implemented by the hosting context; onAttach casts to it, so a host that does not implement
     * it fails with ClassCastException.
     */
    interface ActivityListener {

        fun showProgress()

        fun clearSelection()

        fun onSlugSelected(slug: String)

        fun onActivityChosen(activity: CustomActivitySpec)

        fun startQrScanner()

    }

    /**
     * Stops overlapping loads: loadSpecs sets it, and it is cleared only by bindSpecs after
     * rendering or by the specs read's onError.
     */
    private val loadingFlag = AtomicBoolean(false)
    private var listener: ActivityListener? = null

    private fun trackActivity(activity: CustomActivitySpec) {
        // The event uses trackingKey, for example "Sport.info", with the activity id as label and
        // a value of 1.
        analytics.sendEvent("activity", trackingKey, activity.id.toString(), 1)
    }

    private fun setupRecyclerView() {
        val layoutManager = LinearLayoutManager(lifecycleActivity)
        // createAdapter reads customActivityCategory, so this must run after onCreate.
        mAdapter = createAdapter()

        requireView().findViewById<RecyclerView>(R.id.fragment_customActivities_recyclerView)
            .apply {
                this.layoutManager = layoutManager
                this.setHasFixedSize(true)
                this.adapter = this@CustomActivityListFragment.mAdapter
            }
    }

    /**
     * INVISIBLE keeps the empty view and list in the layout while hidden; bindSpecs later shows
     * one of them and hides the spinner.
     */
    private fun showLoading() {
        requireView().findViewById<ProgressBar>(R.id.fragment_customActivities_progressBar).visibility =
            VISIBLE

        requireView().findViewById<StyleableTextView>(R.id.fragment_customActivities_emptyView).visibility =
            INVISIBLE

        requireView().findViewById<RecyclerView>(R.id.fragment_customActivities_recyclerView).visibility =
            INVISIBLE
    }

    private fun addActivity(
        customActivitySpec: CustomActivitySpec,
        adapterPosition: Int,
        seconds: Long? = null
    ) {
        // Counted for each add attempt, before the server has answered.
        preferences.rateActionsCounter++
        preferences.rateActionsCounter

        trackActivity(customActivitySpec)

        // The row stays selected while the request is in flight and is cleared on error, or on
        // success once the fragment is resumed.
        mAdapter.setSelected(adapterPosition, true)

        AddCustomActivity(
            customActivitySpec,
            activityStore,
            lifecycleScope,
            CoroutineScope(Dispatchers.IO),
            SyncTimestampStore,
            object : AddCustomActivity.ActivityCallback {

                override fun onError(throwable: Throwable) {
                    // On failure the row is unselected and no prompt is shown.
                    ErrorReporter.instance.handleThrowable(throwable)
                    mAdapter.setSelected(adapterPosition, false)
                }

                override fun onSuccess(activity: CreateCustomActivityResponse) {
                    // Runs at once on success, while the UI work below waits for the resumed
                    // state.
                    loadStatistics()

                    ViewUtils.runWhenResumed(this@CustomActivityListFragment) { context ->
                        mAdapter.setSelected(adapterPosition, false)

                        val l = createSlugClickListener(customActivityCategory.slug)

                        // A spec with co2Avoided of 2.5 kg gets the reward prompt that includes
                        // the weight; a null or 0 kg value falls through to the category prompt
                        // when the brand flavor enables pretty prompts, otherwise to the plain
                        // reward prompt.
                        val prompt = when {
                            (customActivitySpec.co2Avoided ?: Weight(0.0)).kg > 0 -> {
                                TrackingPromptFactory.rewardPrompt(
                                    translation,
                                    customActivitySpec.recoins,
                                    (customActivitySpec.co2Avoided ?: Weight(0.0))
                                )
                            }
                            BrandFlavor.instance.isPrettyRewardPrompts -> {
                                createManualTrackingDialog(
                                    context, customActivitySpec.recoins
                                )
                            }
                            else -> {
                                TrackingPromptFactory.rewardPrompt(
                                    translation,
                                    customActivitySpec.recoins
                                )
                            }
                        }
                        // The link button opens the current category through the slug listener.
                        prompt.setLinkButton(listener = l)
                        prompt.show(childFragmentManager, PromptDialog.TAG)

                        // Reloads the list after the entry; if a load is still running,
                        // loadingFlag turns this into a no-op.
                        reloadSpecs(customActivitySpec.id)

                    }
                }

            },
            seconds
        ).perform()
    }

    /**
     * Sorts on an IO coroutine, then hands the UI work to launchWhenResumed so views are touched
     * only while resumed. Specs with order 3, 1, 2 are shown as 1, 2, 3; an empty list shows the
     * empty view and sets the list to GONE.
     */
    private fun bindSpecs(category: CustomActivityCategory?, activities: List<CustomActivitySpec>) {
        GlobalScope.launch(Dispatchers.IO) {
            val specs = activities.sortedBy { it.order }
            lifecycleScope.launchWhenResumed {
                this@CustomActivityListFragment.mAdapter.updateCategory(category, specs)

                if (specs.isEmpty()) {
                    requireView().findViewById<View>(R.id.fragment_customActivities_emptyView).visibility =
                        VISIBLE

                    requireView().findViewById<View>(R.id.fragment_customActivities_recyclerView).visibility =
                        GONE
                } else {
                    requireView().findViewById<View>(R.id.fragment_customActivities_emptyView).visibility =
                        GONE

                    requireView().findViewById<View>(R.id.fragment_customActivities_recyclerView).visibility =
                        VISIBLE
                }

                requireView().findViewById<ProgressBar>(R.id.fragment_customActivities_progressBar).visibility =
                    INVISIBLE

                // Cleared only after rendering, so a load that finishes while paused counts as
                // running until the fragment resumes.
                loadingFlag.set(false)
            }
        }
    }

    private fun loadSpecs(
        forceNetwork: Boolean
    ) {
        // if loading is already running then return
        if (loadingFlag.getAndSet(true)) {
            return
        }

        // Categories are read alongside the specs so the adapter also gets the full category
        // matching this fragment's slug.
        ReadCustomCategories(
            FunctionReadCallback { categories: List<CustomActivityCategory> ->
                GlobalScope.launch(Dispatchers.IO) {
                    // No match leaves category null; a bind still happens with a null category.
                    val found = categories.firstOrNull { it.slug == customActivityCategory.slug }
                    this@CustomActivityListFragment.category = found
                    // Binds only if the specs already arrived; otherwise the specs callback binds
                    // later with this category.
                    this@CustomActivityListFragment.activities?.also {
                        bindSpecs(found, it)
                    }
                }
            },
            CoroutineScope(Dispatchers.IO),
            lifecycleScope,
            categoriesCache,
            SharedTimeStore,
            SequenceStoreImpl,
            true
        ).perform()


        // Reads the specs for this category's id; its callbacks store the result and bind it.
        ReadCustomActivitySpecs(customActivityCategory.id, object : ReadCustomActivitySpecs.CustomActivitySpecsCallback {
            override fun onError(throwable: Throwable) {
                ChangersLogger.logThrowable(throwable)
                // Cleared before the error is shown so the retry action's loadSpecs call is not
                // blocked by the flag.
                loadingFlag.set(false)
                ErrorReporter.instance.showError(
                    ErrorMapper.buildConnectionError {
                        loadSpecs(false)
                    }
                )
            }

            // A cached list after an error is logged and then handled exactly like a fresh result.
            override fun onErrorWithCached(throwable: Throwable, cachedVersion: List<CustomActivitySpec>) {
                ChangersLogger.logException(CustomActivityListFragment::class.simpleName, throwable)
                onSuccess(cachedVersion)
            }

            override fun onSuccess(entity: List<CustomActivitySpec>) {
                this@CustomActivityListFragment.activities = entity
                // category may still be null here if the categories read is still running; that
                // read then binds again with both values.
                bindSpecs(category, entity)
            }
        }, CoroutineScope(Dispatchers.IO), lifecycleScope, activityRepository, SharedTimeStore, SequenceStoreImpl, true).perform()
    }

    /**
     * The host is asked in order to clear its selection, show progress, then switch to the given
     * slug.
     */
    protected fun createSlugClickListener(slug: String): View.OnClickListener =
        View.OnClickListener {
            listener?.clearSelection()
            listener?.showProgress()
            listener?.onSlugSelected(slug)
        }

    protected fun createAdapterListener(): CustomActivitiesAdapter.Listener {
        return object : CustomActivitiesAdapter.Listener {

            /**
             * The analytics label is the translated category title when the slug maps to a title
             * resource, otherwise the slug, otherwise the category id as text.
             */
            private fun showActivityDetails(activity: CustomActivitySpec) {
                ViewUtils.runWhenResumed(this@CustomActivityListFragment) {
                    listener?.onActivityChosen(activity)

                    val category = activity.customActivityCategory

                    analytics.sendCustomEvent(
                        "ui",
                        trackingKey,
                        category?.slug
                            ?.let(ViewUtils2::slugToTitleRes)
                            ?.let(translation::formatSingle)
                            ?: (activity.customActivityCategory?.slug ?: activity.categoryId).toString()
                    )
                }
            }

            override fun onInfoClicked(activity: CustomActivitySpec, position: Int) {
                showActivityDetails(activity!!)
            }

            /**
             * Completed activities show the daily time frame dialog. QR activities start the
             * scanner only when the build enables it and the fragment is attached to an activity;
             * all others go to showDurationOrConfirm.
             */
            override fun onItemClicked(activity: CustomActivitySpec?, position: Int) {
                ViewUtils.runWhenResumed(this@CustomActivityListFragment) {
                    if (activity?.completed == true) {
                        ErrorReporter.instance.showErrorDialog(
                            ErrorInfo(
                                translation.formatSingle(AppR.string.entryTimeFrameDailyTitle),
                                translation.formatSingle(AppR.string.entryTimeFrameDailyDescription)
                            )
                        )
                    } else {
                        if (BuildConfig.ENABLE_QRCODE_SCANNER && activity?.usesQrCode == true) {
                            if (lifecycleActivity != null) {
                                listener?.startQrScanner()
                            }
                        } else {
                            showDurationOrConfirm(activity!!, position)
                        }
                    }
                }
            }

            override fun onItemLongClicked(activity: CustomActivitySpec, position: Int) {
                showActivityDetails(activity!!)
            }
        }
    }

    /**
     * customCategoryForSlug is asserted non-null, so a slug with no known category resources
     * throws here.
     */
    protected fun createAdapter(): CustomActivitiesAdapter {
        return CustomActivitiesAdapter(
            emptyList(),
            createAdapterListener(),
            CategoryResources.instance.customCategoryForSlug(customActivityCategory.slug)!!,
            translation
        )
    }

    fun reloadSpecs(specId: Long) {
        loadSpecs(true)
    }

    /**
     * With allowDuration true the user picks a value in the picker's 1 to 600 range and the entry
     * is added with that many minutes in seconds, for example 45 becomes 2700. Otherwise a yes/no
     * dialog adds the entry without a duration.
     */
    protected fun showDurationOrConfirm(activity: CustomActivitySpec, position: Int) {

        if (activity.allowDuration == true) {
            val duration = translation.formatSingle(AppR.string.activity_picker_how_long)
            val prompt = translation.formatSingle(AppR.string.manual_entry_add_button)
            val picker = DurationPickerDialogFragment.newInstance(activity.name, duration, prompt, 1, 600)
            // Registered on childFragmentManager with this fragment as lifecycle owner, so the
            // result is delivered only while the fragment's lifecycle is active; the keys must
            // match what the picker sends.
            this.childFragmentManager.setFragmentResultListener(
                "duration_picker_request",
                this,
                { requestKey, result ->
                    val minutes = result.getInt("duration_picker_minutes")
                    addActivity(activity, position, TimeUnit.MINUTES.toSeconds(minutes.toLong()))
                })
            picker.show(this.childFragmentManager, "DurationPickerDialog")
        } else {
            Sydalio.setNegativeButton(
                Sydalio.setPositiveButton(
                    Sydalio.setMessage(
                        Sydalio.setTitle(
                            AlertDialog.Builder(
                                ContextThemeWrapper(
                                    context,
                                    AppR.style.AppTheme_AlertDialogStyle
                                )
                            ),
                            AppR.string.misc_prompt_confirm
                        ),
                        translation.formatWithUnit(
                            AppR.string.misc_prompt_confirm_content,
                            activity.name
                        )
                    ),
                    translation.formatSingle(AppR.string.action_yes)
                ) { dialog, which -> addActivity(activity, position) },
                translation.formatSingle(AppR.string.action_no)
            ) { dialog, which -> dialog.dismiss() }.apply {
                show()
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Keeps the host as listener; the cast requires the context to implement ActivityListener.
        this.listener = context as ActivityListener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireArguments throws if the fragment was not built through newInstance, and a missing
        // slug fails the non-null assertion.
        val id = requireArguments().getLong(KEY_CATEGORY_ID)
        val slug = requireArguments().getString(KEY_CATEGORY_SLUG)!!
        customActivityCategory = CustomActivityCategory(
            id,
            slug = slug
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? =
        inflater.inflate(AppR.layout.customactivitylist_fragment, container, false)

    override fun onStart() {
        super.onStart()
        // Called on every start, so returning to the screen reloads the list; loadingFlag drops
        // the call if a load is still running.
        loadSpecs(false)
        trackScreen()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Text shown when bindSpecs receives an empty list.
        Sydalio.setText(
            requireView().findViewById<StyleableTextView>(R.id.fragment_customActivities_emptyView),
            translation.formatSingle(AppR.string.misc_no_sports_offered)
        )

        // Shows the spinner before the adapter is built; the list stays hidden until bindSpecs has
        // data.
        showLoading()

        setupRecyclerView()

    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    /**
     * Maps the known category slugs to their own prompt; any other slug gets the plain reward
     * prompt.
     */
    protected fun createManualTrackingDialog(context: Context, recoins: Double): PromptDialog {
        return when (customActivityCategory.slug) {
            "conscious_living" -> {
                TrackingPromptFactory.consciousLivingPrompt(translation, recoins)
            }
            "sport" -> {
                TrackingPromptFactory.sportPrompt(translation, recoins)
            }
            "medical" -> {
                TrackingPromptFactory.medicalPrompt(translation, recoins)
            }
            "safety" -> {
                TrackingPromptFactory.safetyPrompt(translation, recoins)
            }
            "nutrition" -> {
                TrackingPromptFactory.nutritionPrompt(translation, recoins)
            }
            else -> {
                TrackingPromptFactory.rewardPrompt(translation, recoins)
            }
        }
    }

    /**
     * For a category titled "Sport" this yields "Sport.info".
     */
    protected val trackingKey: String get() = categoryTitle + ".info"

    /**
     * Uses the translated name from the category resources, falling back to the raw slug when the
     * slug has no resources.
     */
    val categoryTitle: String
        get() {
            return CategoryResources.instance.customCategoryForSlug(customActivityCategory.slug)
                ?.name
                ?.let(translation::formatSingle)
                ?: customActivityCategory.slug
        }

    protected fun trackScreen() {
        // Reports the screen under the category title, or the slug when no title resolves.
        analytics.onResult(categoryTitle)
    }

}

/*
 * Drives the settings screen that lists tracking sources, profile entries, analytics and legal
 * links, and acts as the view half of MoreScreenPresenter. onCreateView inflates the layout and
 * creates the presenter. onViewCreated fills every label and builds one ThirdPartyViewHolder row
 * per source, whose checkbox clicks go to presenter setters. The presenter answers through the
 * MoreScreenView overrides, which set checkboxes, toggle visibility, show dialogs or start
 * activities. Permission requests keep the source and types in pendingSourceRequest until the
 * launcher's result reaches handlePermissions, and a TrackingSourcesViewModel shared with the host
 * activity makes the presenter reload sources each time its loading flag turns false.
 */
package com.zenrania.changers.view.settings

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.content.ContextCompat
import androidx.databinding.Observable
import androidx.databinding.ObservableBoolean
import androidx.fragment.app.FragmentTransaction
import androidx.fragment.app.activityViewModels
import com.sydalio.android.Sydalio
import com.zenrania.changers.BuildConfig
import com.zenrania.changers.allianz.R
import com.zenrania.changers.binding.FragmentMoreBinding
import com.zenrania.changers.binding.MoreAboutBinding
import com.zenrania.changers.auth.AuthTokenCache
import com.zenrania.changers.errors.ErrorReporter
import com.zenrania.changers.fitness.FitnessSyncManager
import com.zenrania.changers.fitness.SolvaRenManager
import com.zenrania.changers.data.permissions.TrackingPermissions
import com.zenrania.changers.data.web.errorhandling.ErrorInfo
import com.zenrania.changers.domain.model.profile.Profile
import com.zenrania.changers.domain.model.tracking.TrackingSource
import com.zenrania.changers.domain.model.tracking.TransactionType
import com.zenrania.changers.base2.TrackingBaseActivity
import com.zenrania.changers.hilt.fragment.MessageDialogFragment
import com.zenrania.changers.hilt.fragment.MoreScreenPresenter
import com.zenrania.changers.service.stepcounter.StepCounterService
import com.zenrania.changers.shared.BrandFlavor
import com.zenrania.changers.shared.UtilityActivity
import com.zenrania.changers.shared.identity.FeatureSupport
import com.zenrania.changers.view.challenge.ChallengeResultsActivity
import com.zenrania.changers.view.challenge.ChallengeSettingsActivity
import com.zenrania.changers.view.debug.EventLogActivity
import com.zenrania.changers.view.main.TopLevelActivity
import com.zenrania.changers.view.morescreen.NotificationPreferencesActivity
import com.zenrania.changers.view.morescreen.UnitSettingsActivity
import com.zenrania.changers.view.profile.ProfileActivity
import com.zenrania.changers.view.shared.CategoryResources
import com.zenrania.changers.view.shared.WebContentFragment
import com.zenrania.changers.view.shared.ViewUtils
import com.zenrania.changers.view.undefinedjourneys.UndefinedListActivity
import com.zenrania.commonclient.format.ChangersLogger
import com.zenrania.commonclient.format.ValueFormatter
import com.zenrania.commonclient.messages.Message
import com.zenrania.commonclient.view.shared.ActivityUtils
import com.zenrania.commonclient.view.shared.BrowserUtils
import com.google.android.gms.auth.api.signin.GoogleSignIn
import de.solvaren.tracker.SolvaRen

/**
 * The host activity must implement Listener, since onAttach casts it without a check; profile
 * changes and refresh requests from the presenter reach the host only through that interface.
 */
class MoreScreenFragment : SharedFragmentBase(), MoreScreenPresenter.MoreScreenView {

    /**
     * Implemented by the host activity; showProfileInfo calls onProfileChanged and notifyRefresh
     * calls onRefresh, and both are skipped once onDetach has cleared the reference.
     */
    interface Listener {
        fun onProfileChanged(profile: Profile)

        fun onRefresh()
    }

    /**
     * Scoped to the activity rather than the fragment, so the instance and its loading flag
     * outlive this view and are shared within the same activity; that is why the callback
     * registered on it is removed in onDestroyView.
     */
    val viewModel: TrackingSourcesViewModel by activityViewModels()

    /**
     * Set in each onCreateView, before any setup method in onViewCreated reads it.
     */
    private lateinit var binding: FragmentMoreBinding
    /**
     * Bound to the same root as binding, so the info section's views are looked up inside the
     * fragment's own layout rather than a separate inflation.
     */
    private lateinit var infoSectionBinding: MoreAboutBinding
    /**
     * Created in onCreateView with this fragment as its view and the base class's translation; it
     * must exist before onViewCreated wires listeners that call it.
     */
    internal lateinit var presenter: MoreScreenPresenter
    /**
     * Each row holder is assigned by its setup method during onViewCreated; a presenter callback
     * that reads one before then throws UninitializedPropertyAccessException.
     */
    private lateinit var autoDefineHolder: ThirdPartyViewHolder
    private lateinit var keepUndefinedHolder: ThirdPartyViewHolder
    private lateinit var stepCounterHolder: ThirdPartyViewHolder
    private lateinit var fitbitHolder: ThirdPartyViewHolder
    private lateinit var misfitHolder: ThirdPartyViewHolder
    private lateinit var manualWalking: ThirdPartyViewHolder
    private lateinit var manualBiking: ThirdPartyViewHolder
    private lateinit var gFitWalkingCounterHolder: ThirdPartyViewHolder
    private lateinit var gFitCyclingCounterHolder: ThirdPartyViewHolder
    private lateinit var garminWalkingCounterHolder: ThirdPartyViewHolder
    private lateinit var garminCyclingCounterHolder: ThirdPartyViewHolder
    /**
     * Nullable because setupRuntastic creates it only when BrandFlavor.isRuntasticSupported; every
     * use goes through ?. calls, so in the unsupported case those updates are skipped.
     */
    private var runtasticHolder: ThirdPartyViewHolder? = null

    private var listener: Listener? = null
    /**
     * Stays false until the delayed scroll in onStart has actually run, so the jump to the
     * tracking section happens at most once per fragment instance even though onStart repeats.
     */
    private var trackingScrolled: Boolean = false
    /**
     * Comes from the newInstance argument and is read once in onCreate.
     */
    private var scrollToTracking: Boolean = false

    /**
     * The source and transaction types waiting for a permission result; requestSourceChangeFor and
     * requestGoogleFitPermissions set it before launching, handlePermissions reads it, and it
     * stays until the next request overwrites it.
     */
    private var pendingSourceRequest: Pair<TrackingSource, List<TransactionType>>? = null

    /**
     * Kept so onDestroyView can detach it from the activity-scoped view model, which would
     * otherwise keep calling into this fragment's presenter after the view is gone.
     */
    private var loadingCallback: Observable.OnPropertyChangedCallback? = null

    /**
     * Supplies the fitness options for hasGoogleFitPermissions and performs the access request in
     * requestGoogleFitAccess.
     */
    private val fitPermissions: FitnessSyncManager = FitnessSyncManager(AuthTokenCache)

    /**
     * The launcher must be registered while the fragment is constructed, since the Activity Result
     * API rejects registration after the owner has reached STARTED. The callback gets only the
     * grant map, and an empty map, as from an interrupted request, counts as denied.
     */
    private val permissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { granted ->
            handlePermissions(granted.isNotEmpty() && granted.all { it.value == true })
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments and a missing key both give false, so a fragment built without
        // newInstance never scrolls.
        scrollToTracking = arguments?.getBoolean(KEY_SCROLL_TO_TRACKING, false) ?: false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val _binding = FragmentMoreBinding.inflate(inflater, container, false)
        binding = _binding
        infoSectionBinding = MoreAboutBinding.bind(binding.root)
        // A new presenter is made for every new view, so presenter state does not carry over a
        // view recreation.
        presenter = MoreScreenPresenter(this, translation)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setProfileTexts()
        setInviteFriendsText()
        // Builds without SUPPORTS_ORGANISATIONS never show the challenge section, and its texts
        // are left unset.
        if (BuildConfig.SUPPORTS_ORGANISATIONS) {
            showChallengeSection()
            setChallengeTexts()
        } else {
            hideChallengeSection()
        }
        setSectionTitles()
        setInfoSectionTexts()
        setAnalyticsTexts()
        setupStepCounter(view)
        setupGoogleFit(view)
        setupRuntastic(view)
        setupFitbit(view)
        setupGarmin(view)
        setupMisfit(view)
        setupManualBiking(view)
        setupManualWalking(view)
        setupAutoDefine(view)
        // Must stay after setupAutoDefine, because it attaches listeners to autoDefineHolder and
        // keepUndefinedHolder and would throw on those lateinit fields otherwise.
        setupClickListeners()
    }

    override fun onStart() {
        super.onStart()
        presenter.onStart()

        // Scrolls only if requested and not yet done; the task waits 300 ms and returns early if
        // the fragment was removed in the meantime.
        if (scrollToTracking && !trackingScrolled) {
            // Clears every pending callback on the shared handler, not only earlier scroll tasks,
            // so repeated starts do not queue several scrolls.
            handler.removeCallbacksAndMessages(null)
            handler.postDelayed({
                if (!isAdded) return@postDelayed
                binding.trackingSettings.let {
                    // The rectangle is in the header's own coordinates and covers all of it, so
                    // its scrolling parents bring the whole header into view; false allows a
                    // smooth rather than immediate scroll.
                    it.requestRectangleOnScreen(Rect(0, 0, it.width, it.height), false)
                }
                // Set only after the scroll ran, so a start whose task was cancelled or skipped
                // tries again on the next onStart.
                trackingScrolled = true
            }, 300L)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The !! and the cast throw if the context does not lead to an activity or the activity
        // does not implement Listener, so attaching to any other host fails right away.
        listener = ActivityUtils.findActivity(context)!! as Listener
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onDestroyView() {
        // Must run here because the view model outlives the view; without it each view recreation
        // would add another callback to the same flag.
        loadingCallback?.let { viewModel.loading.removeOnPropertyChangedCallback(it) }
        loadingCallback = null
        super.onDestroyView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // data is only logged; the presenter gets just the request and result codes and decides by
        // requestCode what the result belongs to.
        ChangersLogger.log(TAG,
            "#onActivityResult. RequestCode: $requestCode, ResultCode: $resultCode, Data: $data")
        presenter.onActivityResult(requestCode, resultCode)
    }

    /**
     * Every source row follows this pattern: translated name and description, an icon only while a
     * context exists, and a progress bar hidden with INVISIBLE so it keeps its space. A checkbox
     * click passes the state after the toggle to the presenter. The step counter row has no info
     * link.
     */
    private fun setupStepCounter(view: View) {
        stepCounterHolder = ThirdPartyViewHolder(view.findViewById(R.id.fragmentMore_stepCounter)).apply {
            Sydalio.setText(nameView, translation.formatSingle(R.string.use_step_counter))
            Sydalio.setText(descriptionView, translation.formatSingle(R.string.phone_step_counter))
            context?.let {
                iconView?.setImageDrawable(ContextCompat.getDrawable(it, R.drawable.stepcounter))
            }
            progressBar.visibility = View.INVISIBLE
            // OnClickListener fires only on user clicks, not when the presenter sets isChecked
            // through setStepCounterCheck or the other state setters, so presenter updates do not
            // loop back here.
            checkBox.setOnClickListener { presenter.setStepCounterEnabled(checkBox.isChecked) }
            infoButton.visibility = View.INVISIBLE
        }
    }

    /**
     * Builds the walking and cycling rows for Google Fit; when BrandFlavor.hidesSourceInfo is set
     * the info buttons are hidden, otherwise walking opens openGoogleFitHelp and cycling
     * openGoogleFitPage.
     */
    private fun setupGoogleFit(view: View) {
        gFitWalkingCounterHolder =
            ThirdPartyViewHolder(view.findViewById(R.id.fragmentMore_googleFitWalking)).apply {
                Sydalio.setText(nameView, translation.formatSingle(R.string.google_fit_walking))
                Sydalio.setText(descriptionView, translation.formatSingle(R.string.auto_track_google_fit))
                context?.let {
                    iconView?.setImageDrawable(ContextCompat.getDrawable(it, R.drawable.gfit_walking_1))
                }
                progressBar.visibility = View.INVISIBLE
                checkBox.setOnClickListener { presenter.setGoogleFitWalkingEnabled(checkBox.isChecked) }
                if (BrandFlavor.hidesSourceInfo) {
                    infoButton.visibility = View.INVISIBLE
                } else {
                    infoButton.setOnClickListener { presenter.openGoogleFitHelp() }
                }
            }
        gFitCyclingCounterHolder =
            ThirdPartyViewHolder(view.findViewById(R.id.fragmentMore_googleFitCycling)).apply {
                Sydalio.setText(nameView, translation.formatSingle(R.string.google_fit_cycling))
                Sydalio.setText(descriptionView, translation.formatSingle(R.string.auto_track_google_fit_cycling))
                context?.let {
                    iconView?.setImageDrawable(ContextCompat.getDrawable(it, R.drawable.gfit_cycling_1))
                }
                progressBar.visibility = View.INVISIBLE
                checkBox.setOnClickListener { presenter.setGoogleFitCyclingEnabled(checkBox.isChecked) }
                if (BrandFlavor.hidesSourceInfo) {
                    infoButton.visibility = View.INVISIBLE
                } else {
                    infoButton.setOnClickListener { presenter.openGoogleFitPage() }
                }
            }
    }

    /**
     * When the flavor does not support this source, runtasticHolder stays null and the row and its
     * divider are removed from the layout with GONE.
     */
    private fun setupRuntastic(view: View) {
        if (BrandFlavor.isRuntasticSupported) {
            runtasticHolder = ThirdPartyViewHolder(view.findViewById(R.id.fragmentMore_runtastic)).apply {
                Sydalio.setText(nameView, translation.formatSingle(R.string.runtastic))
                Sydalio.setText(descriptionView, translation.formatSingle(R.string.runtastic_copy))
                context?.let {
                    iconView?.setImageDrawable(ContextCompat.getDrawable(it, R.drawable.adidas_icon))
                }
                progressBar.visibility = View.INVISIBLE
                checkBox.setOnClickListener { presenter.setRuntasticEnabled(checkBox.isChecked) }
                if (BrandFlavor.hidesSourceInfo) {
                    infoButton.visibility = View.INVISIBLE
                } else {
                    infoButton.setOnClickListener { presenter.openRuntasticPage() }
                }
            }
        } else {
            binding.runtastic.root.visibility = View.GONE
            binding.runtasticDivider.visibility = View.GONE
        }
    }

    /**
     * Same row pattern; the info button opens openFitbitPage unless BrandFlavor.hidesSourceInfo is
     * set.
     */
    private fun setupFitbit(view: View) {
        fitbitHolder = ThirdPartyViewHolder(view.findViewById(R.id.fragmentMore_fitbit)).apply {
            Sydalio.setText(nameView, translation.formatSingle(R.string.fitbit))
            Sydalio.setText(descriptionView, translation.formatSingle(R.string.activity_tracker))
            context?.let {
                iconView?.setImageDrawable(ContextCompat.getDrawable(it, R.drawable.fitbiticon))
            }
            progressBar.visibility = View.INVISIBLE
            checkBox.setOnClickListener { presenter.setFitbitEnabled(checkBox.isChecked) }
            if (BrandFlavor.hidesSourceInfo) {
                infoButton.visibility = View.INVISIBLE
            } else {
                infoButton.setOnClickListener { presenter.openFitbitPage() }
            }
        }
    }

    /**
     * Two rows built like those in setupGoogleFit; their info buttons lead to different presenter
     * calls, openGarminPortal for walking and openGarminOAuthPage for cycling.
     */
    private fun setupGarmin(view: View) {
        garminWalkingCounterHolder =
            ThirdPartyViewHolder(view.findViewById(R.id.fragmentMore_garminWalking)).apply {
                Sydalio.setText(nameView, translation.formatSingle(R.string.garmin_step_counter))
                Sydalio.setText(descriptionView, translation.formatSingle(R.string.garmin_walking_subtitle))
                context?.let {
                    iconView?.setImageDrawable(ContextCompat.getDrawable(it, R.drawable.garmin_walking))
                }
                progressBar.visibility = View.INVISIBLE
                checkBox.setOnClickListener { presenter.setGarminWalkingEnabled(checkBox.isChecked) }
                if (BrandFlavor.hidesSourceInfo) {
                    infoButton.visibility = View.INVISIBLE
                } else {
                    infoButton.setOnClickListener { presenter.openGarminPortal() }
                }
            }
        garminCyclingCounterHolder =
            ThirdPartyViewHolder(view.findViewById(R.id.fragmentMore_garminCycling)).apply {
                Sydalio.setText(nameView, translation.formatSingle(R.string.garmin_cycling))
                Sydalio.setText(descriptionView, translation.formatSingle(R.string.garmin_cycling_subtitle))
                context?.let {
                    iconView?.setImageDrawable(ContextCompat.getDrawable(it, R.drawable.garmin_cycling))
                }
                progressBar.visibility = View.INVISIBLE
                checkBox.setOnClickListener { presenter.setGarminCyclingEnabled(checkBox.isChecked) }
                if (BrandFlavor.hidesSourceInfo) {
                    infoButton.visibility = View.INVISIBLE
                } else {
                    infoButton.setOnClickListener { presenter.openGarminOAuthPage() }
                }
            }
    }

    /**
     * Same row pattern, sharing the activity_tracker description text with the fitbitHolder row.
     */
    private fun setupMisfit(view: View) {
        misfitHolder = ThirdPartyViewHolder(view.findViewById(R.id.fragmentMore_misfit)).apply {
            Sydalio.setText(nameView, translation.formatSingle(R.string.misfit))
            Sydalio.setText(descriptionView, translation.formatSingle(R.string.activity_tracker))
            context?.let {
                iconView?.setImageDrawable(ContextCompat.getDrawable(it, R.drawable.ic_misfit))
            }
            progressBar.visibility = View.INVISIBLE
            checkBox.setOnClickListener { presenter.setMisfitEnabled(checkBox.isChecked) }
            if (BrandFlavor.hidesSourceInfo) {
                infoButton.visibility = View.INVISIBLE
            } else {
                infoButton.setOnClickListener { presenter.openMisfitPage() }
            }
        }
    }

    /**
     * Both manual GPS rows share name and description texts and differ only by icon and presenter
     * setter. Their info buttons open a local info dialog instead of going to the presenter, and
     * the matching setManual…Enabled later shows or hides that button.
     */
    private fun setupManualBiking(view: View) {
        manualBiking = ThirdPartyViewHolder(view.findViewById(R.id.fragmentMore_manual_biking)).apply {
            Sydalio.setText(nameView, translation.formatSingle(R.string.gps_tracking))
            Sydalio.setText(descriptionView, translation.formatSingle(R.string.start_stop_manually))
            context?.let {
                iconView?.setImageDrawable(ContextCompat.getDrawable(it, R.drawable.ic_cycling_gps))
            }
            progressBar.visibility = View.INVISIBLE
            checkBox.setOnClickListener { presenter.setManualCyclingEnabled(checkBox.isChecked) }
            infoButton.setOnClickListener { showBikingInfo() }
        }
    }

    private fun setupManualWalking(view: View) {
        manualWalking = ThirdPartyViewHolder(view.findViewById(R.id.fragmentMore_manual_walking)).apply {
            Sydalio.setText(nameView, translation.formatSingle(R.string.gps_tracking))
            Sydalio.setText(descriptionView, translation.formatSingle(R.string.start_stop_manually))
            context?.let {
                iconView?.setImageDrawable(ContextCompat.getDrawable(it, R.drawable.ic_walking_gps))
            }
            progressBar.visibility = View.INVISIBLE
            checkBox.setOnClickListener { presenter.setManualWalkingEnabled(checkBox.isChecked) }
            infoButton.setOnClickListener { showWalkingInfo() }
        }
    }

    /**
     * The two rows built here are opposite sides of one setting, so setAutoDefineEnabled ticks
     * exactly one of them. Icons use itemView.context, which is present even if the fragment has
     * none, and descriptions are hidden. Their checkbox listeners are attached later in
     * setupClickListeners.
     */
    private fun setupAutoDefine(view: View) {
        Sydalio.setText(binding.titleAutoDefine,
            translation.formatSingle(R.string.more_autotracking_autodefineTitle))

        autoDefineHolder = ThirdPartyViewHolder(view.findViewById(R.id.fragmentMore_autoDefine)).apply {
            Sydalio.setText(nameView, translation.formatSingle(R.string.more_autotracking_autodefine))
            iconView?.setImageDrawable(ContextCompat.getDrawable(itemView.context, R.drawable.more_icon_mt_asis))
            infoButton.setOnClickListener {
                showInfoFragment(R.string.automatic_tracking_settings_define_headline,
                    R.string.automatic_tracking_settings_define_typo,
                    R.drawable.more_icon_mt_asis)
            }
            descriptionView.visibility = View.GONE
        }
        keepUndefinedHolder = ThirdPartyViewHolder(view.findViewById(R.id.fragmentMore_keepAsUndefined)).apply {
            Sydalio.setText(nameView, translation.formatSingle(R.string.more_autotracking_receive_undefinedjourney))
            iconView?.setImageDrawable(ContextCompat.getDrawable(itemView.context, R.drawable.more_icon_mt_uj))
            infoButton.setOnClickListener {
                showInfoFragment(R.string.automatic_tracking_settings_undefine_headline,
                    R.string.automatic_tracking_settings_undefine_typo,
                    R.drawable.more_icon_mt_uj)
            }
            descriptionView.visibility = View.GONE
        }
    }

    /**
     * Header, rows and dividers of the Google Fit block, toggled together by hideGoogleFit and
     * showGoogleFit so that no stray divider remains.
     */
    private fun googleFitViews(): List<View> = listOf(
        binding.titleGfit,
        binding.titleGfitDivider,
        binding.googleFitWalking.root,
        binding.googleFitWalkingDivider,
        binding.googleFitCycling.root,
        binding.googleFitCyclingDivider,
    )

    private fun showChallengeSection() {
        binding.challengeSettingsSection.container.visibility = View.VISIBLE
    }

    private fun hideChallengeSection() {
        binding.challengeSettingsSection.container.visibility = View.GONE
    }

    /**
     * Called only when SUPPORTS_ORGANISATIONS is set.
     */
    private fun setChallengeTexts() {
        Sydalio.setText(binding.challengeSettingsSection.myTeamsOption,
            translation.formatSingle(R.string.morescreen_item_my_teams))
        Sydalio.setText(binding.challengeSettingsSection.previousResults,
            translation.formatSingle(R.string.moreScreen_item_previous_results))
        Sydalio.setText(binding.challengeSettingsSection.unitsOption,
            translation.formatSingle(R.string.settings_unit_text))
    }

    private fun setInfoSectionTexts() {
        Sydalio.setText(infoSectionBinding.aboutusDescription,
            translation.formatSingle(R.string.settings_co2_balance))
        Sydalio.setText(infoSectionBinding.termsAndConditions,
            translation.formatSingle(R.string.settings_terms_conditions))
        Sydalio.setText(infoSectionBinding.privacyPolicy,
            translation.formatSingle(R.string.auto_settings_privacy))
        Sydalio.setText(infoSectionBinding.impressum,
            translation.formatSingle(R.string.more_screen_impressum))
        Sydalio.setText(infoSectionBinding.emailSupport,
            translation.formatSingle(R.string.email_support))
        Sydalio.setText(infoSectionBinding.faq,
            translation.formatSingle(R.string.faqs_section_title))
    }

    private fun setAnalyticsTexts() {
        Sydalio.setText(binding.notificationsTextView, translation.formatSingle(R.string.notifications))
        Sydalio.setText(binding.analyticsTextView, translation.formatSingle(R.string.morescreen_analytics))
    }

    private fun setInviteFriendsText() {
        Sydalio.setText(binding.challengeSettingsProfile.inviteFriends,
            translation.formatSingle(R.string.homewidget_invitefriends_title))
    }

    private fun setProfileTexts() {
        Sydalio.setText(binding.challengeSettingsProfile.profileTitle,
            translation.formatSingle(R.string.profile))
        Sydalio.setText(binding.challengeSettingsSection.challengeSettingsTitle,
            translation.formatSingle(R.string.morescreen_challenge_settings))
        Sydalio.setText(binding.titlePrivacy, translation.formatSingle(R.string.privacy))
        Sydalio.setText(binding.carSettings.titleCarSettings,
            translation.formatSingle(R.string.more_section_carsettings))
    }

    private fun setSectionTitles() {
        Sydalio.setText(binding.titleBuiltIn, translation.formatSingle(R.string.built_in))
        Sydalio.setText(binding.titleGfit, translation.formatSingle(R.string.google_fit))
        Sydalio.setText(binding.titleDevices, translation.formatSingle(R.string.devices))
        Sydalio.setText(binding.titleManualDefine, translation.formatSingle(R.string.manual_gps_tracking))
        Sydalio.setText(binding.trackingSettings, translation.formatSingle(R.string.connected_apps_and_devices))
    }

    /**
     * There are three outcomes for the stored request. If every permission was granted and
     * TrackingPermissions confirms the source, the presenter selects it. If every permission was
     * granted but the source still lacks something, the request is launched again and its result
     * comes back here. Anything else, including an empty result, goes to
     * onSourcePermissionsDenied. Nothing happens without a stored request or an activity.
     */
    private fun handlePermissions(allGranted: Boolean) {
        ChangersLogger.log(
            MoreScreenFragment::class.simpleName,
            "allGranted? $allGranted, source? ${pendingSourceRequest?.first}}, types? ${pendingSourceRequest?.second}}",
        )
        pendingSourceRequest?.let { (source, types) ->
            activity?.let { act ->
                when {
                    allGranted && TrackingPermissions.hasPermissions(act, source) -> {
                        ChangersLogger.log(MoreScreenFragment::class.simpleName, "GOT ALL PERMISSIONS")
                        presenter.onSourceSelected(source, types)
                    }
                    // Reached when everything asked in this round was granted but
                    // hasPermissions(act, source) is still false; without a context the flow stops
                    // here with no call to the presenter.
                    allGranted -> {
                        ChangersLogger.log(MoreScreenFragment::class.simpleName, "ALL GRANTED BUT SOMETHING MISSING")
                        context?.let { c ->
                            TrackingPermissions.launchPermissionRequest(c, permissionLauncher, source)
                        }
                    }
                    else -> {
                        ChangersLogger.log(MoreScreenFragment::class.simpleName, "DENIED")
                        presenter.onSourcePermissionsDenied(source, types)
                    }
                }
            }
        }
    }

    /**
     * Starts a load in the shared view model; when its loading flag falls back to false,
     * loadingCallback makes the presenter reload with forceRefresh set.
     */
    private fun refreshTrackingSources() {
        viewModel.loadTrackingSources()
    }

    /**
     * Adds the dialog fragment to R.id.content through childFragmentManager and puts it on the
     * back stack. The bottom navigation and toolbar are hidden only when the host is a
     * TopLevelActivity, and the dialog's action removes it and restores both.
     * commitAllowingStateLoss lets this run after state was saved, at the price of the transaction
     * not surviving a restore.
     */
    protected fun showInfoFragment(title: Int, text: Int, picture: Int? = null) {
        val infoFragment = MessageDialogFragment.newInstance(title, text, picture)
        infoFragment.listener = (object : MessageDialogFragment.OnButtonClickListener {
            override fun onAction() {
                childFragmentManager.beginTransaction().remove(infoFragment).commitAllowingStateLoss()
                (activity as? TopLevelActivity)?.showBottomNav()
                (activity as? TopLevelActivity)?.showToolbar()
            }
        })
        childFragmentManager.beginTransaction()
            .add(R.id.content, infoFragment, "InfoFragment")
            .addToBackStack(null)
            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            .commitAllowingStateLoss()
        (activity as? TopLevelActivity)?.hideBottomNav()
        (activity as? TopLevelActivity)?.hideToolbar()
    }

    private fun showBikingInfo() {
        // No picture is passed, so MessageDialogFragment gets null for it.
        showInfoFragment(R.string.manual_biking_title, R.string.manual_biking_description)
    }

    private fun showWalkingInfo() {
        showInfoFragment(R.string.manual_walking_title, R.string.manual_walking_description)
    }

    private fun setupClickListeners() {
        // The photo and the name row share one listener, so both reach
        // presenter.onSettingsClicked.
        val onProfileClick = View.OnClickListener { presenter.onSettingsClicked() }
        binding.challengeSettingsProfile.userPicture.setOnClickListener(onProfileClick)
        binding.challengeSettingsProfile.profileOption.setOnClickListener(onProfileClick)
        binding.challengeSettingsSection.myTeamsOption.setOnClickListener {
            presenter.openSourceChooser()
        }
        binding.challengeSettingsSection.previousResults.setOnClickListener {
            presenter.openFeedback()
        }
        binding.challengeSettingsSection.unitsOption.setOnClickListener {
            presenter.openTrackingHelp()
        }
        binding.notificationsTextView.setOnClickListener { presenter.onNotificationsClicked() }

        // Checkbox and label share this handler, and both send the checkbox's current state; a
        // click on the label does not toggle the box, so it sends the unchanged value.
        val onAnalyticsClick: (View) -> Unit = {
            presenter.setAnalyticsEnabled(binding.analyticsCheckBox.isChecked)
        }
        binding.analyticsCheckBox.setOnClickListener(onAnalyticsClick)
        binding.analyticsTextView.setOnClickListener(onAnalyticsClick)
        binding.analyticsInfo.setOnClickListener { presenter.showConfirmDialog() }
        infoSectionBinding.aboutusDescription.setOnClickListener { presenter.openOrganisationPage() }
        infoSectionBinding.termsAndConditions.setOnClickListener { presenter.openOrganisationTermsAndConditions() }
        infoSectionBinding.impressum.setOnClickListener { presenter.onReloadRequested() }
        infoSectionBinding.privacyPolicy.setOnClickListener { presenter.openAboutPage() }
        infoSectionBinding.emailSupport.setOnClickListener { presenter.sendSupportEmail() }
        infoSectionBinding.faq.setOnClickListener { presenter.openTermsPage() }
        // The two auto-define rows set the same presenter value with opposite sense: ticking
        // autoDefine sends true, while ticking keepUndefined sends false.
        autoDefineHolder.checkBox.setOnClickListener {
            presenter.setSolvaRenAutoDefine(autoDefineHolder.checkBox.isChecked)
        }
        keepUndefinedHolder.checkBox.setOnClickListener {
            presenter.setSolvaRenAutoDefine(!keepUndefinedHolder.checkBox.isChecked)
        }
        infoSectionBinding.changersLogo.setOnClickListener { presenter.onVersionTapped() }
        binding.carSettings.carPooling.setOnClickListener { presenter.openTermsScreen() }
        binding.carSettings.cartype.setOnClickListener { presenter.openPrivacyScreen() }
        binding.challengeSettingsProfile.organisationDetails.setOnClickListener {
            presenter.showProfile()
        }
        binding.challengeSettingsProfile.inviteFriends.setOnClickListener {
            presenter.showDetails()
        }

        // Fires on every change of viewModel.loading. A true value, a load starting, is ignored,
        // and a false value, a load ending, makes the presenter reload with forceRefresh true. The
        // cast requires loading to be an ObservableBoolean.
        loadingCallback = object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(observable: Observable, propertyId: Int) {
                if ((observable as ObservableBoolean).get()) {
                    return
                }
                presenter.reloadTrackingSources(true)
            }
        }.also { viewModel.loading.addOnPropertyChangedCallback(it) }
    }

    /**
     * Entry points for the host activity to pass on authorisation values it receives; each
     * forwards them unchanged to the matching presenter method.
     */
    fun onAuthorizationCode(code: String) {
        presenter.onFitbitCodeReceived(code)
    }

    fun onOAuthTokenReceived(oauthToken: String, oauthVerifier: String) {
        presenter.onGarminTokenReceived(oauthToken, oauthVerifier)
    }

    fun onConnectionCode(code: String) {
        presenter.onMisfitTokenReceived(code)
    }

    fun onVerificationCode(code: String) {
        presenter.onRuntasticTokenReceived(code)
    }

    /**
     * The screen travels as its enum ordinal under "utility_type", so the receiver must decode it
     * with the same Screen order; reordering the constants changes which screen opens. Nothing
     * starts without an activity.
     */
    fun openUtility(type: UtilityActivity.Screen) {
        val activity = activity ?: return
        val intent = Intent(activity, UtilityActivity::class.java)
        intent.putExtra("utility_type", type.ordinal)
        activity.startActivity(intent)
    }

    /**
     * Both delegate directly to SolvaRenManager, with no check on the fragment's state.
     */
    override fun startSolvaRen() {
        SolvaRenManager.startSolvaRen()
    }

    override fun stopSolvaRen() {
        SolvaRenManager.stopSolvaRen()
    }

    override fun openProfile() {
        // Navigation methods like this one return early once the fragment is no longer added, so
        // late presenter callbacks do not start activities from a detached fragment.
        if (!isAdded) {
            return
        }
        context?.let { c ->
            startActivity(ProfileActivity.createIntent(c))
        }
    }

    /**
     * Swaps progress bar and checkbox on every source row except the two auto-define rows, which
     * setAutoDefineLoading handles. INVISIBLE keeps each widget's space, so the rows do not shift.
     * The runtastic row is updated only if it was created.
     */
    override fun setThirdPartyLoading(isLoading: Boolean) {
        val progressVisibility = if (isLoading) View.VISIBLE else View.INVISIBLE
        val checkBoxVisibility = if (isLoading) View.INVISIBLE else View.VISIBLE
        misfitHolder.progressBar.visibility = progressVisibility
        garminWalkingCounterHolder.progressBar.visibility = progressVisibility
        garminCyclingCounterHolder.progressBar.visibility = progressVisibility
        fitbitHolder.progressBar.visibility = progressVisibility
        gFitWalkingCounterHolder.progressBar.visibility = progressVisibility
        gFitCyclingCounterHolder.progressBar.visibility = progressVisibility
        stepCounterHolder.progressBar.visibility = progressVisibility
        misfitHolder.checkBox.visibility = checkBoxVisibility
        garminWalkingCounterHolder.checkBox.visibility = checkBoxVisibility
        garminCyclingCounterHolder.checkBox.visibility = checkBoxVisibility
        fitbitHolder.checkBox.visibility = checkBoxVisibility
        gFitWalkingCounterHolder.checkBox.visibility = checkBoxVisibility
        gFitCyclingCounterHolder.checkBox.visibility = checkBoxVisibility
        stepCounterHolder.checkBox.visibility = checkBoxVisibility
        runtasticHolder?.progressBar?.visibility = progressVisibility
        runtasticHolder?.checkBox?.visibility = checkBoxVisibility
        manualBiking.checkBox.visibility = checkBoxVisibility
        manualBiking.progressBar.visibility = progressVisibility
        manualWalking.progressBar.visibility = progressVisibility
        manualWalking.checkBox.visibility = checkBoxVisibility
    }

    override fun showAnalytics() {
        binding.analyticsDivider.visibility = View.VISIBLE
        binding.analyticsLayout.visibility = View.VISIBLE
    }

    override fun setGarminCyclingUi(enabled: Boolean) {
        garminCyclingCounterHolder.checkBox.isChecked = enabled
    }

    override fun hideAnalytics() {
        binding.analyticsLayout.visibility = View.GONE
        binding.analyticsDivider.visibility = View.GONE
    }

    override fun openCarPooling() {
        activity?.let { a ->
            a.startActivity(CarpoolingActivity.createIntent(a, false))
        }
    }

    override fun showPrivacyPolicy() {
        infoSectionBinding.privacyPolicy.visibility = View.VISIBLE
        infoSectionBinding.privacyPolicyDivider.visibility = View.VISIBLE
    }

    override fun showCannotSwitchWhileTracking(onDismiss: () -> Unit) {
        // The title and message are translated here, and onDismiss is handed unchanged to the base
        // class's showAlertDialog.
        showAlertDialog(translation.formatSingle(R.string.more_cannot_switch_while_tracking_title),
            translation.formatSingle(R.string.more_cannot_switch_while_tracking_message),
            onDismiss)
    }

    override fun showSourceConflict(
        transactionType: TransactionType,
        oldSource: TrackingSource,
        newSource: TrackingSource,
        onAcceptCallback: () -> Unit,
        onCancelCallback: () -> Unit?,
    ) {
        // Cancel, Back and a touch outside cancel the dialog and run onCancelCallback; Switch
        // runs only onAcceptCallback. Without a context neither callback runs.
        val context = context ?: return
        val title = translation.formatSingle(R.string.dialog_title_switch_tracking_source)
        // The three arguments fill the template in order: the new source's label, the activity's
        // track name and the old source's label. When CategoryResources has no entry for
        // transactionType, the middle one is an empty string.
        val message = translation.formatWithUnit(
            R.string.dialog_message_switch_source_for_activity,
            translation.formatSingle(CategoryResources.trackingSourceLabel(newSource)),
            CategoryResources.activityResourcesFor(transactionType)?.let { translation.formatSingle(it.nameOfTrack) }
                ?: "",
            translation.formatSingle(CategoryResources.trackingSourceLabel(oldSource)),
        )
        val switchText = translation.formatSingle(R.string.action_switch)
        val cancelText = translation.formatSingle(R.string.dialog_cancel)
        // ContextThemeWrapper applies AppTheme_AlertDialogStyle to the dialog without changing the
        // fragment's own context.
        val builder = AlertDialog.Builder(ContextThemeWrapper(context, R.style.AppTheme_AlertDialogStyle))
        // The Sydalio calls nest from the inside out, applying title, message, positive button and
        // negative button, each on the result of the inner call; setOnCancelListener and show then
        // act on what the outer call returns.
        Sydalio.setNegativeButton(
            Sydalio.setPositiveButton(
                Sydalio.setMessage(Sydalio.setTitle(builder, title), message),
                switchText,
                DialogInterface.OnClickListener { _, _ -> onAcceptCallback() },
            ),
            cancelText,
            DialogInterface.OnClickListener { dialog, _ -> dialog.cancel() },
        ).setOnCancelListener { onCancelCallback() }.show()
    }

    override fun requestSourceChangeFor(source: TrackingSource, types: List<TransactionType>) {
        // Stored first so handlePermissions can find it; with no context the pair is still stored,
        // but no request is launched and the presenter hears nothing.
        pendingSourceRequest = Pair(source, types)
        context?.let { c ->
            TrackingPermissions.launchPermissionRequest(c, permissionLauncher, source)
        }
    }

    override fun hideAboutUs() {
        infoSectionBinding.aboutusDescription.visibility = View.GONE
        infoSectionBinding.aboutusDescriptionDivider.visibility = View.GONE
    }

    override fun showSupportEmailButton() {
        infoSectionBinding.emailSupport.visibility = View.VISIBLE
        infoSectionBinding.emailSupportDivider.visibility = View.VISIBLE
    }

    override fun setGoogleFitCyclingUi(enabled: Boolean) {
        gFitCyclingCounterHolder.checkBox.isChecked = enabled
    }

    override fun isFeatureSupported(): Boolean {
        val context = context
        // Returns false whenever the fragment has no context, without asking FeatureSupport.
        return context != null && FeatureSupport.isStepCounterSupported(context)
    }

    /**
     * The battery prompt appears only when the host is a TopLevelActivity; otherwise the call does
     * nothing.
     */
    override fun showSourcesUpdated() {
        (activity as? TopLevelActivity)?.promptBatteryOptimization()
    }

    /**
     * False when detached; otherwise asks GoogleSignIn whether the last signed-in account already
     * holds the scopes in fitPermissions' fitness options.
     */
    override fun hasGoogleFitPermissions(): Boolean =
        context?.let { GoogleSignIn.hasPermissions(GoogleSignIn.getLastSignedInAccount(it),
            fitPermissions.buildFitnessOptions()) } ?: false

    override fun setBuiltInVisible(visible: Boolean) {
        // GONE takes the header, its divider, the step counter row and its divider out of the
        // layout instead of leaving a blank gap.
        val visibility = if (visible) View.VISIBLE else View.GONE
        binding.titleBuiltIn.visibility = visibility
        binding.titleBuiltInDivider.visibility = visibility
        binding.stepCounter.root.visibility = visibility
        binding.stepCounterDivider.visibility = visibility
    }

    override fun hideImpressum() {
        infoSectionBinding.impressum.visibility = View.GONE
        infoSectionBinding.impressumDivider.visibility = View.GONE
    }

    override fun openHomeInfo() {
        if (!isAdded) {
            return
        }
        // openUtility itself needs only an activity; this check adds the attached-state rule that
        // the other navigation methods follow.
        openUtility(UtilityActivity.Screen.HOME_INFO)
    }

    override fun showEmailComposer(mailto: String, subject: String, body: String) {
        // The recipient, subject and body are written to the log before the intent is built.
        ChangersLogger.log(MoreScreenFragment::class.simpleName, """
            Send Email
            mailto:$mailto
            subject:$subject
            body:$body
        """.trimIndent())
        activity?.let { act ->
            val selector = Intent(Intent.ACTION_SENDTO)
            // The ACTION_SENDTO selector with a bare mailto: URI limits the chooser to apps that
            // handle mailto, while the recipient, subject and body travel as extras on the
            // ACTION_SEND intent.
            selector.data = Uri.parse("mailto:")
            val intent = Intent(Intent.ACTION_SEND)
            intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(mailto))
            intent.putExtra(Intent.EXTRA_SUBJECT, subject)
            intent.putExtra(Intent.EXTRA_TEXT, body)
            intent.selector = selector
            try {
                act.startActivity(Intent.createChooser(intent, translation.formatSingle(R.string.email_support)))
            } catch (e: Exception) {
                // Any exception from starting the chooser is reported through ErrorReporter with
                // the no_email_app text instead of propagating.
                ErrorReporter.showError(ErrorInfo(translation.formatSingle(R.string.no_email_app)))
            }
        }
    }

    override fun setRuntasticEnabledUi(enabled: Boolean) {
        runtasticHolder?.checkBox?.isChecked = enabled
    }

    override fun hideSupportEmail() {
        infoSectionBinding.emailSupportDivider.visibility = View.GONE
        infoSectionBinding.emailSupport.visibility = View.GONE
    }

    /**
     * Like the other show…Error and showLocationPermissionRequired methods here, the message
     * reaches the user only through a TrackingBaseActivity host's showMessage; with any other
     * host, or none, it is dropped, and the throwable is not shown.
     */
    override fun showSourcesError(throwable: Throwable?) {
        (activity as? TrackingBaseActivity)?.showMessage(Message(translation.formatSingle(R.string.cannot_read_sources),
            translation.formatSingle(R.string.may_be_a_connection_problem)))
    }

    override fun openUrl(url: String) {
        // BrowserUtils opens the link only while an activity is present.
        activity?.let { BrowserUtils.open(it, url) }
    }

    override fun openNotificationPreferences() {
        if (!isAdded) {
            return
        }
        context?.let { c ->
            startActivity(NotificationPreferencesActivity.createIntent(c))
        }
    }

    override fun showOrganisationDetails() {
        binding.challengeSettingsProfile.organisationDetails.visibility = View.VISIBLE
        Sydalio.setText(binding.challengeSettingsProfile.organisationDetails,
            translation.formatSingle(R.string.profile_organisationdetails))
        binding.challengeSettingsProfile.organisationDetailsDivider.visibility = View.VISIBLE
    }

    override fun hidePrivacyPolicy() {
        infoSectionBinding.privacyPolicy.visibility = View.GONE
        infoSectionBinding.privacyPolicyDivider.visibility = View.GONE
    }

    override fun setMisfitEnabledUi(enabled: Boolean) {
        misfitHolder.checkBox.isChecked = enabled
    }

    override fun showTitleAndWeb(title: String, html: String, url: String?) {
        // The whole transaction runs inside the block given to ViewUtils.runWhenResumed; a
        // non-null url selects the three-argument createWithContent, otherwise only title and html
        // are passed.
        ViewUtils.runWhenResumed(this) {
            val titleAndWebFragment = url?.let { WebContentFragment.createWithContent(title, html, it) }
                ?: WebContentFragment.createWithContent(title, html)
            titleAndWebFragment.listener = (object : WebContentFragment.CloseListener {
                override fun onCloseClicked() {
                    // The close action looks the fragment up by the "TitleAndWeb" tag used when
                    // adding it, so that tag must stay the same in both places.
                    val currentFragment = childFragmentManager.findFragmentByTag("TitleAndWeb")
                    if (currentFragment != null) {
                        childFragmentManager.beginTransaction().remove(currentFragment).commitAllowingStateLoss()
                    }
                    (activity as? TopLevelActivity)?.showBottomNav()
                    (activity as? TopLevelActivity)?.showToolbar()
                }
            })
            childFragmentManager.beginTransaction()
                .add(R.id.content, titleAndWebFragment, "TitleAndWeb")
                .addToBackStack(null)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .commitAllowingStateLoss()
            (activity as? TopLevelActivity)?.hideBottomNav()
            (activity as? TopLevelActivity)?.hideToolbar()
        }
    }

    /**
     * Only asks when TrackingPermissions reports missing permissions for GOOGLE_FIT; when they are
     * already held, no request is launched, handlePermissions never runs, and the stored pair
     * waits for the next request.
     */
    override fun requestGoogleFitPermissions(types: List<TransactionType>) {
        val activity = activity ?: return
        val source = TrackingSource.GOOGLE_FIT
        pendingSourceRequest = Pair(source, types)
        if (!TrackingPermissions.hasPermissions(activity, source)) {
            context?.let { c ->
                TrackingPermissions.launchPermissionRequest(c, permissionLauncher, source)
            }
        }
    }

    /**
     * The title template receives one argument, the string Sydalio.getStringNoDefaultValue returns
     * for R.string.garmin.
     */
    override fun showGarminAccountInUse() {
        (activity as? TrackingBaseActivity)?.showMessage(Message(
            translation.formatWithUnit(R.string.dialog_title_cannotEnableThirdParty,
                Sydalio.getStringNoDefaultValue(this, R.string.garmin)),
            translation.formatSingle(R.string.error_account_s_in_use)))
    }

    override fun stopStepCounterService() {
        // Both service calls need a context and do nothing once the fragment is detached.
        context?.let { StepCounterService.killForegroundService(it) }
    }

    /**
     * A checked manual row is also disabled, so the user cannot untick it here; only a later
     * presenter call with false enables it again. The info button is shown only while the row is
     * enabled, and refreshTrackingSources starts a load whose end makes the presenter reload the
     * sources through loadingCallback.
     */
    override fun setManualWalkingEnabled(enabled: Boolean) {
        manualWalking.checkBox.isChecked = enabled
        manualWalking.checkBox.isEnabled = !enabled
        refreshTrackingSources()
        manualWalking.infoButton.visibility = if (enabled) View.VISIBLE else View.GONE
    }

    override fun showCarType() {
        Sydalio.setText(binding.carSettings.cartype,
            translation.formatSingle(R.string.more_screen_car_type))
        binding.carSettings.cartype.visibility = View.VISIBLE
        binding.carSettings.cartypeDivider.visibility = View.VISIBLE
    }

    override fun hideOrganisationDetails() {
        binding.challengeSettingsProfile.organisationDetails.visibility = View.GONE
        binding.challengeSettingsProfile.organisationDetailsDivider.visibility = View.GONE
    }

    override fun openUnitSettings() {
        if (!isAdded) {
            return
        }
        context?.let { c ->
            startActivity(UnitSettingsActivity.createIntent(c))
        }
    }

    override fun startStepCounterService() {
        context?.let { StepCounterService.setupForegroundService(it) }
    }

    /**
     * Ticks exactly one of the two rows: true ticks autoDefine and unticks keepUndefined, and
     * false does the reverse. The call is skipped when the fragment is not added.
     */
    override fun setAutoDefineEnabled(enabled: Boolean) {
        if (!isAdded) {
            return
        }
        autoDefineHolder.checkBox.isChecked = enabled
        keepUndefinedHolder.checkBox.isChecked = !enabled
    }

    override fun setAutoDefineVisible(show: Boolean) {
        if (!isAdded) {
            return
        }
        // Both the presenter's request and the SUPPORTS_UNDEFINED_JOURNEYS build flag must allow
        // it; if either is false, the title and both rows become GONE.
        val visibility = if (show && BuildConfig.SUPPORTS_UNDEFINED_JOURNEYS) View.VISIBLE else View.GONE
        binding.autoDefine.root.visibility = visibility
        binding.keepAsUndefined.root.visibility = visibility
        binding.autoDefine.root.visibility = visibility
        binding.titleAutoDefine.visibility = visibility
    }

    override fun showAnalyticsError(throwable: Throwable?) {
        if (!isAdded) {
            return
        }
        // TextView.setError marks the checkbox with the throwable's message; a null throwable or a
        // null message clears any earlier error.
        binding.analyticsCheckBox.error = throwable?.message
    }

    override fun showDefineJourneysFirst() {
        // The error dialog carries an action that opens UndefinedListActivity, started only while
        // an activity is present.
        ErrorReporter.showErrorDialog(ErrorInfo(
            translation.formatSingle(R.string.prompt_defineJourneysFirst_title),
            translation.formatSingle(R.string.prompt_defineJourneysFirst_text),
            translation.formatSingle(R.string.prompt_defineJourneysFirst_launchAction),
            {
                activity?.apply {
                    startActivity(UndefinedListActivity.newIntent(this))
                }
            },
        ))
    }

    /**
     * False without an activity.
     */
    override fun hasSourcePermissions(source: TrackingSource): Boolean =
        activity?.let { TrackingPermissions.hasPermissions(it, source) } ?: false

    override fun confirmSourceSwitch(
        transactionType: TransactionType?,
        oldSource: TrackingSource,
        onAcceptCallback: () -> Unit,
        function: () -> Unit?,
    ) {
        // Same button wiring as showSourceConflict: the cancel path, which includes the Cancel
        // button through dialog.cancel(), runs function, and Disable runs only onAcceptCallback.
        val context = context ?: return
        val title = translation.formatSingle(R.string.dialog_title_disable_tracking_source)
        // A null transactionType selects the multiple-activities template, which takes only the
        // old source's label.
        val message = if (transactionType != null) {
            translation.formatWithUnit(
                R.string.dialog_message_disable_source_for_activity,
                translation.formatSingle(CategoryResources.trackingSourceLabel(oldSource)),
                CategoryResources.activityResourcesFor(transactionType)?.let { translation.formatSingle(it.nameOfTrack) }
                    ?: "",
            )
        } else {
            translation.formatWithUnit(
                R.string.dialog_message_disable_source_for_multiple_activities,
                translation.formatSingle(CategoryResources.trackingSourceLabel(oldSource)),
            )
        }
        val okText = translation.formatSingle(R.string.action_disable)
        val cancelText = translation.formatSingle(R.string.dialog_cancel)
        val builder = AlertDialog.Builder(ContextThemeWrapper(context, R.style.AppTheme_AlertDialogStyle))
        Sydalio.setNegativeButton(
            Sydalio.setPositiveButton(
                Sydalio.setMessage(Sydalio.setTitle(builder, title), message),
                okText,
                DialogInterface.OnClickListener { _, _ -> onAcceptCallback() },
            ),
            cancelText,
            DialogInterface.OnClickListener { dialog, _ -> dialog.cancel() },
        ).setOnCancelListener { function() }.show()
    }

    override fun openChallengeSettings() {
        if (!isAdded) {
            return
        }
        context?.let { c ->
            startActivity(ChallengeSettingsActivity.createIntent(c))
        }
    }

    override fun showCarPooling() {
        Sydalio.setText(binding.carSettings.carPooling,
            translation.formatSingle(R.string.more_screen_car_pooling))
        binding.carSettings.carPooling.visibility = View.VISIBLE
    }

    override fun showProfileDetails(profile: Profile) {
        val ctx = context
        // Both the added state and a context are required. Null first or last names become empty
        // strings before filling the two-part s_s template, and the first name also serves as the
        // picture's fallback text.
        if (isAdded && ctx != null) {
            Sydalio.setText(binding.challengeSettingsProfile.profileOption,
                translation.formatWithUnit(R.string.s_s,
                    profile.user.firstname ?: "",
                    profile.user.lastname ?: ""))
            binding.challengeSettingsProfile.userPicture.setFallbackText(profile.user.firstname)
            binding.challengeSettingsProfile.userPicture.setImageUrl(profile.user.image)
        }
    }

    override fun showVersion(version: String) {
        // The version arrives from the presenter as ready text.
        Sydalio.setText(infoSectionBinding.version, version)
    }

    /**
     * Same checkbox and info-button rules as setManualWalkingEnabled, but without the
     * tracking-source reload.
     */
    override fun setManualBikingEnabled(enabled: Boolean) {
        manualBiking.checkBox.isChecked = enabled
        manualBiking.checkBox.isEnabled = !enabled
        manualBiking.infoButton.visibility = if (enabled) View.VISIBLE else View.GONE
    }

    override fun showTermsAndConditions() {
        infoSectionBinding.termsAndConditions.visibility = View.VISIBLE
        infoSectionBinding.termsAndConditionsDivider.visibility = View.VISIBLE
    }

    override fun showAutoTrackingWriteError(throwable: Throwable) {
        (activity as? TrackingBaseActivity)?.showMessage(Message(
            translation.formatSingle(R.string.dialog_tile_cannotWriteAutotrackingSettings),
            translation.formatSingle(R.string.may_be_a_connection_problem)))
    }

    override fun showAnalyticsInfo() {
        showInfoFragment(R.string.morescreen_info_analytics_title, R.string.morescreen_info_analytics_text)
    }

    override fun hideFaq() {
        infoSectionBinding.faq.visibility = View.GONE
        infoSectionBinding.faqsDivider.visibility = View.GONE
    }

    /**
     * Shows the progress bar in place of the checkbox on both auto-define rows at once, since they
     * reflect one setting; INVISIBLE keeps their layout stable.
     */
    override fun setAutoDefineLoading(isLoading: Boolean) {
        if (!isAdded) {
            return
        }
        if (isLoading) {
            autoDefineHolder.progressBar.visibility = View.VISIBLE
            autoDefineHolder.checkBox.visibility = View.INVISIBLE
            keepUndefinedHolder.progressBar.visibility = View.VISIBLE
            keepUndefinedHolder.checkBox.visibility = View.INVISIBLE
        } else {
            autoDefineHolder.progressBar.visibility = View.INVISIBLE
            autoDefineHolder.checkBox.visibility = View.VISIBLE
            keepUndefinedHolder.progressBar.visibility = View.INVISIBLE
            keepUndefinedHolder.checkBox.visibility = View.VISIBLE
        }
    }

    override fun setGoogleFitWalkingEnabled(enabled: Boolean) {
        gFitWalkingCounterHolder.checkBox.isChecked = enabled
    }

    override fun showSourcesSaveError(throwable: Throwable) {
        (activity as? TrackingBaseActivity)?.showMessage(Message(translation.formatSingle(R.string.cannot_save_sources),
            translation.formatSingle(R.string.may_be_a_connection_problem)))
    }

    /**
     * The row changes only if runtasticHolder was created, while its divider is set either way.
     */
    override fun setRuntasticVisible(status: Boolean) {
        val visibility = if (status) View.VISIBLE else View.GONE
        runtasticHolder?.itemView?.visibility = visibility
        binding.runtasticDivider.visibility = visibility
    }

    override fun showThirdPartyEnableError() {
        (activity as? TrackingBaseActivity)?.showMessage(Message(
            translation.formatSingle(R.string.dialog_title_cannotEnableThirdParty),
            translation.formatSingle(R.string.may_be_a_connection_problem)))
    }

    override fun showAutoTrackingEnableError(throwable: Throwable) {
        (activity as? TrackingBaseActivity)?.showMessage(Message(
            translation.formatSingle(R.string.cannot_enable_auto_tracking),
            translation.formatSingle(R.string.may_be_a_connection_problem)))
    }

    override fun setGarminWalkingUi(enabled: Boolean) {
        garminWalkingCounterHolder.checkBox.isChecked = enabled
    }

    override fun openChallengeResults() {
        if (!isAdded) {
            return
        }
        context?.let { c ->
            startActivity(ChallengeResultsActivity.createIntent(c))
        }
    }

    /**
     * The impressum HTML is a translated string wrapped by ViewUtils.wrapInHtml and is shown
     * without a url.
     */
    override fun showImpressumPage() {
        showTitleAndWeb(translation.formatSingle(R.string.impressum_title),
            ViewUtils.wrapInHtml(translation.formatSingle(R.string.impressum_html)))
    }

    override fun showFaq() {
        infoSectionBinding.faq.visibility = View.VISIBLE
        infoSectionBinding.faqsDivider.visibility = View.VISIBLE
    }

    override fun showProfileInfo(profile: Profile) {
        // With no attached host the profile update is dropped.
        listener?.onProfileChanged(profile)
    }

    // Hides the divider below the last visible entry of the info section.
    override fun hideLastInfoDivider() {
        // Reads the impressum divider's current visibility, so showImpressum or hideImpressum has
        // to run before this for the intended divider to be hidden.
        if (infoSectionBinding.impressumDivider.visibility == View.VISIBLE) {
            infoSectionBinding.impressumDivider.visibility = View.GONE
        } else {
            infoSectionBinding.privacyPolicyDivider.visibility = View.GONE
        }
    }

    override fun hideCarPooling() {
        binding.carSettings.carPooling.visibility = View.GONE
    }

    override fun notifyRefresh() {
        // With no attached host the refresh request is dropped.
        listener?.onRefresh()
    }

    override fun hideCarSettingsTitle() {
        binding.carSettings.titleCarSettings.visibility = View.GONE
        binding.carSettings.titleCarSettingsDividerBottom.visibility = View.GONE
    }

    override fun showLocationPermissionRequired() {
        (activity as? TrackingBaseActivity)?.showMessage(Message(
            translation.formatSingle(R.string.cannot_enable_auto_tracking),
            translation.formatSingle(R.string.fine_location_permission_required)))
    }

    override fun requestGoogleFitAccess(requestCode: Int) {
        ChangersLogger.log(MoreScreenFragment::class.simpleName, "ASK FOR GOOGLE FIT PERMISSIONS")
        val context = context ?: return
        // When the Google Fit app is installed, the access request is made against the activity
        // with the given requestCode; otherwise a dialog offers the store page.
        if (FitnessSyncManager.isGoogleFitInstalled(context)) {
            activity?.let {
                fitPermissions.requestPermissions(it, fitPermissions.buildFitnessOptions(), requestCode)
            }
        } else {
            val builder = AlertDialog.Builder(ContextThemeWrapper(context, R.style.AppTheme_AlertDialogStyle))
            // The message template receives the translated OK label. The OK button opens the store
            // listing for GOOGLE_FIT_PACKAGE_NAME and then dismisses, while Cancel only dismisses.
            Sydalio.setNegativeButton(
                Sydalio.setPositiveButton(
                    Sydalio.setMessage(
                        Sydalio.setTitle(builder, R.string.install_gfit_title),
                        translation.formatWithUnit(R.string.install_gfit_message,
                            translation.formatSingle(R.string.action_ok)),
                    ),
                    translation.formatSingle(R.string.action_ok),
                    DialogInterface.OnClickListener { dialog, _ ->
                        startActivity(ValueFormatter.playStoreIntent(GOOGLE_FIT_PACKAGE_NAME))
                        dialog.dismiss()
                    },
                ),
                translation.formatSingle(R.string.dialog_cancel),
                DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() },
            ).show()
        }
    }

    override fun setAnalyticsChecked(analyticsEnabled: Boolean) {
        if (!isAdded) {
            return
        }
        binding.analyticsCheckBox.isChecked = analyticsEnabled
    }

    override fun hideCarType() {
        binding.carSettings.cartype.visibility = View.GONE
        binding.carSettings.cartypeDivider.visibility = View.GONE
    }

    override fun showAboutUs() {
        infoSectionBinding.aboutusDescription.visibility = View.VISIBLE
        infoSectionBinding.aboutusDescriptionDivider.visibility = View.VISIBLE
    }

    override fun hideGoogleFit() {
        googleFitViews().forEach { it.visibility = View.GONE }
    }

    override fun showGoogleFit() {
        googleFitViews().forEach { it.visibility = View.VISIBLE }
    }

    override fun setFitbitEnabledUi(enabled: Boolean) {
        fitbitHolder.checkBox.isChecked = enabled
    }

    override fun hasRequiredPermissions(source: TrackingSource): Boolean {
        // False without an activity; otherwise the answer comes from TrackingPermissions for that
        // source.
        val activity = activity ?: return false
        return TrackingPermissions.hasPermissions(activity, source)
    }

    override fun showAutoTrackingReadError(throwable: Throwable) {
        (activity as? TrackingBaseActivity)?.showMessage(Message(
            translation.formatSingle(R.string.dialog_tile_cannotReadAutotrackingSettings),
            translation.formatSingle(R.string.may_be_a_connection_problem)))
    }

    override fun handleError(exception: Throwable) {
        ErrorReporter.handleThrowable(exception)
    }

    override fun showCarSettingsTitle() {
        binding.carSettings.titleCarSettings.visibility = View.VISIBLE
        binding.carSettings.titleCarSettingsDividerBottom.visibility = View.VISIBLE
        Sydalio.setText(binding.carSettings.titleCarSettings,
            translation.formatSingle(R.string.more_section_carsettings))
    }

    override fun requestLocationSettings(requestCode: Int) {
        // The location-settings request goes through SolvaRen with the activity and requestCode;
        // nothing happens without an activity.
        activity?.let { SolvaRen.requestRequiredLocationSettings(it, requestCode) }
    }

    override fun openEventLog() {
        activity?.let {
            it.startActivity(EventLogActivity.createIntent(it))
        }
    }

    override fun showImpressum() {
        infoSectionBinding.impressum.visibility = View.VISIBLE
        infoSectionBinding.impressumDivider.visibility = View.VISIBLE
    }

    override fun setStepCounterCheck(enabled: Boolean) {
        stepCounterHolder.checkBox.isChecked = enabled
    }

    override fun openFuelType() {
        activity?.let { a ->
            a.startActivity(FuelTypeActivity.createIntent(a, false))
        }
    }

    override fun hasLocationSettings(): Boolean {
        // Asks SolvaRen directly and needs no attached fragment or context.
        return SolvaRen.hasRequiredLocationSettings()
    }

    override fun setLoadingAnalytics(isLoading: Boolean) {
        if (!isAdded) {
            return
        }
        // GONE rather than INVISIBLE, so the spinner and the checkbox take each other's place in
        // the layout.
        if (isLoading) {
            binding.analyticsLoading.visibility = View.VISIBLE
            binding.analyticsCheckBox.visibility = View.GONE
        } else {
            binding.analyticsLoading.visibility = View.GONE
            binding.analyticsCheckBox.visibility = View.VISIBLE
        }
    }

    override fun hideTermsAndConditions() {
        infoSectionBinding.termsAndConditions.visibility = View.GONE
        infoSectionBinding.termsAndConditionsDivider.visibility = View.GONE
    }

    /**
     * These MoreScreenView callbacks, down to showProfileError, have empty bodies, so presenter
     * calls to them change nothing on this screen.
     */
    override fun showNotificationsError(throwable: Throwable?) {
    }

    override fun setNotificationsEnabled(enabled: Boolean) {
    }

    override fun setNotificationsLoading(isLoading: Boolean) {
    }

    override fun setNotificationsChecked(isNotificationEnabled: Boolean) {
    }

    override fun setSolvaRenBadge(enabled: Boolean) {
    }

    override fun reloadData(forceRefresh: Boolean) {
    }

    override fun showProfileError(throwable: Throwable?) {
    }

    companion object {
        private const val TAG = "MoreScreenFragment"
        private const val KEY_SCROLL_TO_TRACKING = "scroll_to_tracking"
        /**
         * Passed to ValueFormatter.playStoreIntent when requestGoogleFitAccess finds the fitness
         * app missing.
         */
        private const val GOOGLE_FIT_PACKAGE_NAME = "com.google.android.apps.fitness"

        /**
         * The flag goes into the arguments bundle rather than a field, so it survives the system
         * recreating the fragment; onCreate reads it back under KEY_SCROLL_TO_TRACKING.
         */
        fun newInstance(scrollToTracking: Boolean): MoreScreenFragment {
            val fragment = MoreScreenFragment()
            fragment.arguments = Bundle().apply {
                putBoolean(KEY_SCROLL_TO_TRACKING, scrollToTracking)
            }
            return fragment
        }
    }
}

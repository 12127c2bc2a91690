/*
 * Runs the app's home screen, which is rebuilt as a stack of widget fragments from five data
 * reads. Each read is started by refreshData: tracking sources, user statistics, challenges,
 * charity and world-run info. Each read's callback stores its result, sets its own loaded flag and
 * calls commitWidgets. Once all five flags are true, commitWidgets removes the old widgets, adds
 * the new ones in a fixed order, then shows goal and charity prompts and clears the refreshing
 * state. The activity also binds the tracking service between onStart and onStop, submits unsent
 * journeys, and hosts the QR and notification overlays. Picker results from onActivityResult go to
 * the manual entry widget.
 */
package com.zenrania.changers.view.home

import android.Manifest
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.IBinder
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import coil.load
import com.sydalio.android.Sydalio
import com.zenrania.changers.BuildConfig
import com.zenrania.changers.allianz.R
import com.zenrania.changers.app.App
import com.zenrania.changers.binding.HomeActivityBinding
import com.zenrania.changers.preferences.PromptCoordinator
import com.zenrania.changers.storage.Repository
import com.zenrania.changers.storage.Storage
import com.zenrania.changers.data.local.cache.CryptoCache
import com.zenrania.changers.data.local.cache.WebCache
import com.zenrania.changers.data.tracking.JourneyMapper
import com.zenrania.changers.data.viewmodel.ProfileViewModel
import com.zenrania.changers.data.web.errorhandling.ApiError
import com.zenrania.changers.data.web.errorhandling.ErrorInfo
import com.zenrania.changers.data.web.prompt.PromptRemoteSource
import com.zenrania.changers.data.web.shared.ServerConfig
import com.zenrania.changers.domain.model.activity.CreateMobilityActivityResponse
import com.zenrania.changers.domain.model.activity.Transaction
import com.zenrania.changers.domain.model.activity.CustomActivityCategory
import com.zenrania.changers.domain.model.allianzworldrun.AllianzWorldRunInfo
import com.zenrania.changers.domain.model.manualentry.Airport
import com.zenrania.changers.domain.model.notification.Notification
import com.zenrania.changers.domain.model.notification.NotificationStats
import com.zenrania.changers.domain.model.notification.UserPrompts
import com.zenrania.changers.domain.model.profile.Profile
import com.zenrania.changers.domain.model.statistics.Challenge
import com.zenrania.changers.domain.model.statistics.ChallengePhase
import com.zenrania.changers.domain.model.statistics.Charity
import com.zenrania.changers.domain.model.statistics.Competitor
import com.zenrania.changers.domain.model.statistics.Donation
import com.zenrania.changers.domain.model.statistics.PrivacySettings
import com.zenrania.changers.domain.model.statistics.TreePlanting
import com.zenrania.changers.domain.model.statistics.UserStatistics
import com.zenrania.changers.domain.model.theming.Colour
import com.zenrania.changers.domain.model.theming.Stylesheet
import com.zenrania.changers.domain.model.tracking.ReadUndefinedJourneysCount
import com.zenrania.changers.domain.model.tracking.TrackingSource
import com.zenrania.changers.domain.model.tracking.TrackingStatus
import com.zenrania.changers.domain.model.tracking.TransactionType
import com.zenrania.changers.domain.model.transaction.ReadTransactions
import com.zenrania.changers.domain.usecase.ReadAllianzWorldRunInfo
import com.zenrania.changers.domain.usecase.ReadEntity
import com.zenrania.changers.domain.usecase.notification.MarkPromptAsRead
import com.zenrania.changers.domain.usecase.notification.ReadNewPrompts
import com.zenrania.changers.domain.usecase.notification.ReadNotificationStats
import com.zenrania.changers.domain.usecase.notification.ReadNotifications
import com.zenrania.changers.domain.usecase.settings.ReadTrackingSources
import com.zenrania.changers.domain.usecase.statistics.ReadChallenges
import com.zenrania.changers.domain.usecase.statistics.ReadCharity
import com.zenrania.changers.domain.usecase.statistics.ReadCurrentUserStatistics
import com.zenrania.changers.auth.AuthTokenCache
import com.zenrania.changers.errors.ErrorReporter
import com.zenrania.changers.service.pushnotifications.PushNotificationRegistrar
import com.zenrania.changers.service.webapi.RetrofitProvider
import com.zenrania.changers.service.webapi.callbacks.BaseCallback
import com.zenrania.changers.shared.BrandFlavor
import com.zenrania.changers.shared.Features
import com.zenrania.changers.shared.UtilityActivity
import com.zenrania.changers.shared.callback.EmptyReadCallback
import com.zenrania.changers.shared.callback.FunctionReadCallback
import com.zenrania.changers.tracking.service.TrackingService
import com.zenrania.changers.tracking.service.TrackingState
import com.zenrania.changers.view.activity.ActivitiesActivity
import com.zenrania.changers.view.challenge.barwidget.CurrentChallengeFragment
import com.zenrania.changers.view.challenge.leaderboard.LeaderboardActivity
import com.zenrania.changers.view.challenge.widget.BaseChallengeFragment
import com.zenrania.changers.view.community.CommunityActions
import com.zenrania.changers.view.community.AboutUserFragment
import com.zenrania.changers.view.community.CommunityNotificationsFragment
import com.zenrania.changers.view.community.TreeDrawableResolver
import com.zenrania.changers.view.customactivities.CustomActivityListActivity
import com.zenrania.changers.view.main.WhatsNewGarminCyclingPrompt
import com.zenrania.changers.view.manualentry.PanelToggler
import com.zenrania.changers.view.manualentry.ManualEntryFragment
import com.zenrania.changers.view.manualtracking.dialog.PromptDialog
import com.zenrania.changers.view.manualtracking.dialog.TrackingPromptFactory
import com.zenrania.changers.view.qrcode.QrCodeFragment
import com.zenrania.changers.view.shared.CategoryResources
import com.zenrania.changers.view.shared.ViewUtils2.isNetworkAvailable
import com.zenrania.changers.view.shared.RepositoryProvider
import com.zenrania.changers.view.shared.TitleAndWebActivity
import com.zenrania.changers.view.shared.ToolbarConfig
import com.zenrania.changers.view.shared.ViewUtils
import com.zenrania.changers.view.settings.MoreScreenActivity
import com.zenrania.changers.view.stats.StatisticsActivity
import com.zenrania.changers.view.stepcounter.GoogleFitPromptActivity
import com.zenrania.changers.view.stepcounter.StepCounterPromptActivity
import com.zenrania.changers.view.stepsgoal.StepsGoalFragment
import com.zenrania.changers.view.undefinedjourneys.UndefinedListActivity
import com.zenrania.changers.base.ExpandableFragment
import com.zenrania.changers.injection.home.CashDonationFragment
import com.zenrania.changers.injection.home.TreePlantingFragment
import com.zenrania.changers.challenge.fragment.InviteFriendsFragment
import com.zenrania.changers.home.wheel.HomeWheelFragment
import com.zenrania.commonclient.stylesheet.Stylesheets
import com.zenrania.commonclient.util.Logger
import com.zenrania.commonclient.format.NumberFormatter
import com.zenrania.commonclient.format.ValueFormatter
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.widget.Autocomplete
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.joda.time.DateTime
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.roundToInt

/**
 * Besides being the home screen, the activity is the listener for the challenge widget, the invite
 * widget, the QR overlay, the charity header and the community screens, so their callbacks all
 * land in the overrides further down.
 */
class HomeActivity : HomeActivityBase(), BaseChallengeFragment.ChallengeActions, InviteFriendsFragment.Listener, QrCodeFragment.Listener, CharityHeader.Listener, CommunityActions.Listener {

    companion object {
        private val LOG_TAG: String = "HomeActivity"

        /**
         * The flag is stored under SHOW_TREE_INFO_EXTRA and copied into the showTreeInfo field by
         * readTreeInfoExtra at the start of onCreate.
         */
        fun newIntent(context: Context, showTreeInfo: Boolean): Intent {
            val intent = Intent(context, HomeActivity::class.java)
            intent.putExtra(SHOW_TREE_INFO_EXTRA, showTreeInfo)
            return intent
        }

        private val SHOW_TREE_INFO_EXTRA = "SHOW_TREE_INFO"

        /**
         * The name says extra, but this value is compared with UserPrompts.type in loadPrompts; a
         * prompt of that type opens RecognitionProgramIntro.
         */
        private val VERIFY_COMPANY_EMAIL_EXTRA = "verify_company_email"
    }
    /**
     * Set in findViews. refreshData turns the spinner on, and only the last runOnCommit of
     * commitWidgets turns it off again.
     */
    private lateinit var swipeRefresh: SwipeRefreshLayout
    private var qrCodeButton: ImageView? = null
    /**
     * Non-null only between onServiceConnected and onServiceDisconnected.
     */
    private var trackingService: TrackingService? = null
    private var isServiceBound: Boolean = false
    /**
     * Null until the first tracking-sources read answers; addManualEntryWidget treats null as "no
     * motion-tag source" and adds the manual entry widget.
     */
    private var trackingStatuses: List<TrackingStatus>? = null
    private var undefinedJourneysCount: Int = 0
    /**
     * userStatistics, challenge and charity are written by the read callbacks and read when
     * commitWidgets builds the widgets and prompts, so they always hold the latest answer, or null
     * after a failed charity read.
     */
    private var userStatistics: UserStatistics? = null
    private var challenge: Challenge? = null
    private var charity: Charity? = null
    private lateinit var binding: HomeActivityBinding
    private var showTreeInfo: Boolean = false


    /**
     * binding is lateinit, so this must run before anything touches binding, such as the toolbar
     * setup in onCreate or updateLogo.
     */
    override fun setupContentView() {
        binding = HomeActivityBinding.inflate(layoutInflater)
        binding.setViewModel(binding.getViewModel())
        setContentView(binding.root)
    }
    private val homeViewModel: HomeViewModel by viewModels()
    val profileViewModel: ProfileViewModel by viewModels()

    private fun clearPendingPrompt() {
        preferences().setPendingPrompt(false)
    }

    /**
     * Read by loadUndefinedJourneysCount as the storage behind the undefined-journeys count.
     */
    private val undefinedJourneysSource: Storage<Int> = RepositoryProvider.instance.provideGoalRepository()
    /**
     * Only onExpand does anything. It scrolls so that the expanded card's top sits one card_margin
     * below the top of the scroll view. For example, a card at top 800 px with a 16 px margin
     * scrolls to 784. The view is null before the fragment has one, and then nothing scrolls.
     */
    private val expandableListener: ExpandableFragment.ExpandableListener = object : ExpandableFragment.ExpandableListener {
        override fun onCollapse(expandable: ExpandableFragment) {
        }

        override fun onExpand(expandable: ExpandableFragment) {
            if (isFinishing) {
                return
            }
            Logger.log("HomeActivity", "SCROLL TO: " + expandable.view?.top)
            expandable.view?.let { v ->
                scrollView.smoothScrollTo(0, v.top - (resources.getDimension(R.dimen.card_margin).toInt()))
            }
        }
    }

    /**
     * Guards refreshData against overlapping runs. It is cleared by the last step of
     * commitWidgets, or by the 30-second timer in refreshData if the widgets never get rebuilt.
     */
    private val refreshing = AtomicBoolean(false)

    /**
     * Data is not loaded here; onStart calls refreshData. Here only the views, listeners, profile
     * observer and server prompts are set up.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The extra is read first, so showTreeInfo is set before anything else runs.
        readTreeInfoExtra()
        // findViews fills the lateinit view fields, so it must come before setupListeners and
        // applyTreeBackground; either would throw UninitializedPropertyAccessException otherwise.
        findViews()
        clearPendingPrompt()
        setupListeners()
        applyTreeBackground()
        observeProfile()
        setSupportActionBar(binding.toolbar.toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        // This makes onCreateOptionsMenu run, which fills notificationsItem and the notification
        // count views.
        invalidateOptionsMenu()
        loadPrompts()
    }

    /**
     * Set only by addManualEntryWidget. The setDeparture and setArrival methods need it, so they
     * throw UninitializedPropertyAccessException if no manual entry widget was ever added, for
     * example when a motion-tag source is present.
     */
    private lateinit var manualEntryView: ManualEntryFragment

    /**
     * Returned by defaultSelector, the stylesheet selector used for the status bar.
     */
    private val statusBarSelector = ".android-status-bar-home"

    private val screenSelector = ""
    /**
     * No title and no toolbar config come from the base class; onCreate installs binding.toolbar
     * as the action bar itself.
     */
    override fun getLayoutId(): Int = R.layout.home_activity
    override fun getTitleRes(): Int? = null
    override fun toolbarConfig(): ToolbarConfig? = null


    /**
     * notificationBadge and undefinedCountView come from the toolbar in findViews. The three
     * notification fields below are only set in onCreateOptionsMenu, so every use goes through a
     * null-safe call.
     */
    private var notificationBadge : View? = null
    private var undefinedCountView : TextView? = null
    private var notificationsItem: MenuItem? = null
    private var notificationCountView: TextView? = null
    private var notificationImageView: ImageView? = null


    /**
     * The count is stored even when the badge stays hidden. The badge and count become visible
     * only if count > 0 and the build supports undefined journeys. For example, count 3 with
     * SUPPORTS_UNDEFINED_JOURNEYS false gives GONE, and count 0 always gives GONE.
     */
    private fun updateUndefinedJourneysCount(count: Int) {
        if (isFinishing) {
            return
        }
        undefinedJourneysCount = count
        undefinedCountView?.let {
            Sydalio.setText(it, NumberFormatter.formatWholeInt(count))
        }

        val visibility = if (count > 0) {
            if (BuildConfig.SUPPORTS_UNDEFINED_JOURNEYS) {
                View.VISIBLE
            } else {
                View.GONE
            }
        } else {
            View.GONE
        }
        undefinedCountView?.visibility = visibility
        notificationBadge?.visibility = visibility
    }



    /**
     * Asks for the tracking sources off the main thread and opens the what's-new cycling prompt
     * once, guarded by garminCyclingPromptShown. It is called after every widget rebuild, so the
     * preference flag is what keeps it from repeating. Offline it returns at once. Its request
     * code 107 is answered in onActivityResult by opening MoreScreenActivity.
     */
    private fun showGarminCyclingPromptIfNeeded() {
        if (!isNetworkAvailable(this)) {
            return
        }
        GlobalScope.launch(Dispatchers.Default) {
            ReadTrackingSources(object : ReadEntity.ReadCallback<List<TrackingStatus>> {
                override fun onError(throwable: Throwable) {
                }

                // A failed read with a cached list is treated as a success with that list, so the
                // prompt can still appear.
                override fun onErrorWithCached(throwable: Throwable, cachedVersion: List<TrackingStatus>) {
                    onSuccess(cachedVersion)
                }

                override fun onSuccess(entity: List<TrackingStatus>) {
                    val status: TrackingStatus? = entity.firstOrNull { it.activity == TransactionType.ACTIVITY_WALKING }
                    // The flag is set right after launching, so a second rebuild does not open the
                    // prompt again. setPromptShown marks that some prompt was shown.
                    if (!preferences().garminCyclingPromptShown && !isFinishing) {
                        startActivityForResult(WhatsNewGarminCyclingPrompt.createIntent(this@HomeActivity), 107)
                        preferences().garminCyclingPromptShown = true
                        preferences().setPromptShown(true)
                    } else {
                        status?.source?.name
                    }

                }
            }, CoroutineScope(Dispatchers.Default), lifecycleScope, trackingStatusesCache, WebCache, CryptoCache).perform()
        }

    }

    /**
     * Must run after findViews, because the click targets are looked up there.
     */
    private fun setupListeners() {
        // Pull-to-refresh always asks for a forced refresh; refreshData still skips the web when
        // offline.
        swipeRefresh.setOnRefreshListener { refreshData(true) }
        if (BuildConfig.ENABLE_QRCODE_SCANNER) {
        qrCodeButton?.run {
            setOnClickListener { openQrScanner() }
            visibility = View.VISIBLE
            drawable?.setTint(ContextCompat.getColor(this@HomeActivity, R.color.text_color))
        }
        } else {
            qrCodeButton?.visibility = View.GONE
        }
        // r is shared by the count text and the badge, so a tap on either opens the undefined
        // journeys list, unless the activity is finishing.
        val r: (View)->Unit = {_ ->
            if (!isFinishing) {
                startActivity(UndefinedListActivity.newIntent(this))
            }
        }
        undefinedCountView?.setOnClickListener{r(it)}
        notificationBadge?.setOnClickListener {r(it)}
    }

    /**
     * Both conditions must hold: the profile has loaded and allows invites, and the last dismissal
     * is more than one day old. For example, a dismissal 23 hours ago gives false, and one 25
     * hours ago gives true. Before the profile arrives the answer is false.
     */
    private fun shouldShowInviteFriends(): Boolean {
        val profile = profileViewModel.getProfile().value ?: return false
        return Features.canInviteFriends(profile) && System.currentTimeMillis() - preferences().inviteDismissed > TimeUnit.DAYS.toMillis(1L)
    }

    /**
     * Holds the fragments added by the last rebuild, so that the next commitWidgets can remove
     * exactly those. onInviteDismissed takes the invite fragment out early.
     */
    private var widgets: MutableList<Fragment> = mutableListOf<Fragment>()
    /**
     * Each wheel event opens a screen or starts tracking. The prompt launches also mark that a
     * prompt was shown.
     */
    private fun createWheelListener(): HomeWheelFragment.WheelListener {
        return object : HomeWheelFragment.WheelListener {
            override fun onConnectedSourceSelected(activityType: TransactionType) {
                // Choosing public transport also lists long-distance public transport, so the
                // activities screen shows both kinds.
                val types: List<TransactionType> = if (activityType == TransactionType.ACTIVITY_PUBLIC_TRANSPORT) {
                    listOf(activityType, TransactionType.ACTIVITY_LONG_DISTANCE_PUBLIC_TRANSPORT)
                } else {
                    listOf(activityType)
                }
                startActivity(ActivitiesActivity.createIntent(this@HomeActivity, types, emptyList(), false, false, false, false))
            }

            override fun onEarthClicked() {
                startActivity(StatisticsActivity.createIntent(this@HomeActivity))
                // The home screen finishes when the statistics screen opens. The transition
                // override comes after finish so that the fade applies to this change.
                finish()
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            }

            override fun onGoogleFitAvailable() {
                val intent = Intent(this@HomeActivity, GoogleFitPromptActivity::class.java)
                startActivityForResult(intent, 5993)
                preferences().setPromptShown(true)
            }

            /**
             * Shown when the wheel reports it is not linked: the user cannot add activities before
             * the challenge starts.
             */
            override fun onUnlinked() {
                ErrorReporter.showError(
                    ErrorInfo(
                        strings().getString(R.string.youCantAddActivitiesYet),
                        strings().getString(R.string.yourChallengeHaventStarted)
                    )
                )
            }

            override fun onQrScan() {
                openQrScanner()
            }

            override fun onTransactionSelected(activityType: TransactionType) {
                startTracking(activityType)
            }

            override fun onCategorySelected(category: CustomActivityCategory) {
                startActivityForResult(CustomActivityListActivity.newIntent(this@HomeActivity, category), 911)
            }

            override fun onWearableAvailable() {
                val intent = Intent(this@HomeActivity, StepCounterPromptActivity::class.java)
                startActivityForResult(intent, 5992)
                preferences().setPromptShown(true)
            }
        }
    }

    /**
     * Always adds the fragment tagged "spacer" first, ahead of the real widgets. Like the other
     * add methods, it returns true when it put a fragment into the transaction.
     */
    internal fun addSpacerWidget(transaction: FragmentTransaction) : Boolean {
        val layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100)
        val spacer = Fragment()
        spacer.view?.layoutParams  = layoutParams
        transaction.add(R.id.homeActivity_widgetContainer, spacer,"spacer")
        return true
    }
    /**
     * Adds the current-challenge bar only when the build enables it, a current challenge was
     * loaded and that challenge is not in the PAUSE phase.
     */
    internal fun addChallengeWidget(transaction: FragmentTransaction) : Boolean {
        if (!BuildConfig.ENABLE_CHALLENGE_WIDGET) {
            return false
        }
        val currentChallenge = this.challenge ?: return false
        if (currentChallenge.stateId != ChallengePhase.PAUSE.code) {
            val barwidget: ExpandableFragment = CurrentChallengeFragment()
            barwidget.listener = expandableListener
            transaction.add(R.id.homeActivity_widgetContainer, barwidget,"ChallengeView")
            widgets.add(barwidget)
            return true
        }
        return false
    }

    /**
     * Sets the header for the charity kind and adds its widget. With no donation project, the
     * container gets the stylesheet gradient. With neither project, only the tree header is drawn,
     * no fragment is added and the method returns false. With a donation project and no tree
     * project, it shows the cash header and adds CashDonationFragment. With a tree project, it
     * adds TreePlantingFragment. Both fragments use the tag "DonationWidget".
     */
    internal fun addDonationWidget(transaction: FragmentTransaction): Boolean {
        if (isFinishing || isDestroyed) {
            return false
        }
        Logger.log(LOG_TAG, """addDonationWidget
            |CHARITY: $charity
            |USER: $userStatistics
        """.trimMargin())
        // A null charity, for example after a failed read, leaves the header as it is and adds
        // nothing.
        val currentCharity = charity ?: return false
        if (!currentCharity.hasDonationProjectId()) {
            // Any failure while building the gradient, such as a colour that cannot be parsed,
            // falls back to the soil image.
            try {
                val stylesheet = Stylesheets.forSelector(".gradient")
                val start = startColour(stylesheet)
                val end = endColour(stylesheet)
                val drawable = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, intArrayOf(start.asInt, end.asInt))
                containerView?.background = drawable
            } catch (e: Throwable) {
                containerBackground.setImageResource(R.drawable.treewidget_soil_gradient)
            }
        }
        if (!currentCharity.hasTreePlantingProjectId()) {
            if (!currentCharity.hasDonationProjectId()) {
                applyTreeBackground()
                applyTreeHeaderGradient()
                // Fractional counts are cut toward zero, so 2.7 trees shows as 2 here and in the
                // tree-project branch below.
                val trees = (currentCharity.treePlanting?.user?.trees ?: 0.0).toInt()
                headerImage.load(TreeDrawableResolver.getTreeDrawableId(this, trees)) {
                    crossfade(true)
                }
                Sydalio.setText(organisationTextView,
                    ValueFormatter.parseHtml(strings().formatString(R.string.widget_tree_my_trees, NumberFormatter.formatWholeInt(trees))))
                containerBackground.setImageResource(R.drawable.treewidget_soil_gradient)
                return false
            }
            applyDonationBackground()
            containerBackground.setImageResource(R.drawable.cashdonation_background)
            val amount = currentCharity.donation?.project?.user?.amount ?: 0.0
            Sydalio.setText(organisationTextView,
                ValueFormatter.parseHtml(strings().formatString(R.string.widget_cash_my_donation,
                    NumberFormatter.formatDouble(amount), currencySymbol(currentCharity))))
            headerLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.homeactivity_background_cash))
            headerImage.load(R.drawable.cashdonation_header) {
                crossfade(true)
            }
            val donationWidget = CashDonationFragment.create()
            transaction.add(R.id.homeActivity_widgetContainer, donationWidget, "DonationWidget")
            // runOnCommit runs after this transaction commits, so CashDonationAttach gets a
            // fragment that has already been added.
            transaction.runOnCommit(CashDonationAttach(donationWidget, this, transaction))
            widgets.add(donationWidget)
        } else {
            applyTreeBackground()
            val trees = currentCharity.treePlanting?.user?.trees?.toInt() ?: 0
            Sydalio.setText(organisationTextView,
                ValueFormatter.parseHtml(strings().formatString(R.string.widget_tree_my_trees, NumberFormatter.formatWholeInt(trees))))
            applyTreeHeaderGradient()
            headerImage.load(TreeDrawableResolver.getTreeDrawableId(this, trees)) {
                crossfade(true)
            }
            val treeWidget = TreePlantingFragment.create()
            transaction.add(R.id.homeActivity_widgetContainer, treeWidget, "DonationWidget")
            transaction.runOnCommit(TreePlantingAttach(treeWidget, this, transaction))
            widgets.add(treeWidget)
        }
        return true
    }

    /**
     * Adds the invite card only when shouldShowInviteFriends allows it; the tag is what
     * onInviteDismissed looks up.
     */
    internal fun addInviteWidget(transaction: FragmentTransaction): Boolean {
        if (shouldShowInviteFriends()) {
            val inviteWidget: Fragment = InviteFriendsFragment.create()
            transaction.add(R.id.homeActivity_widgetContainer, inviteWidget, "InviteFriendsFragment")
            widgets.add(inviteWidget)
            return true
        }
        return false
    }

    /**
     * The manual entry widget is also kept in manualEntryView, which is where the place and
     * airport picker results from onActivityResult go.
     */
    internal fun addManualEntryWidget(transaction: FragmentTransaction): Boolean {
        // Motion-tag tracking replaces manual entry
        if (trackingStatuses?.any { it.source == TrackingSource.MOTION_TAG } == true) {
            return false
        }
        val manualEntryWidget = ManualEntryFragment()
        (manualEntryWidget as ExpandableFragment).listener = expandableListener
        manualEntryWidget.selectionListener = createManualEntryListener()
        transaction.add(R.id.homeActivity_widgetContainer, manualEntryWidget, "ManualEntryView")
        widgets.add(manualEntryWidget)
        manualEntryView = manualEntryWidget
        return true
    }

    internal fun addStepsGoalWidget(transaction: FragmentTransaction): Boolean {
        if (!BuildConfig.ENABLE_STEPS_GOAL_WIDGET) {
            return false
        }
        val stepsGoalWidget: ExpandableFragment = StepsGoalFragment()
        stepsGoalWidget.listener = expandableListener
        transaction.add(R.id.homeActivity_widgetContainer, stepsGoalWidget, "StepsGoalView")
        widgets.add(stepsGoalWidget)
        return true
    }

    /**
     * The wheel is always added and always last, so it sits at the bottom of the stack.
     */
    internal fun addWheelWidget(transaction: FragmentTransaction): Boolean {
        val wheelWidget = HomeWheelFragment()
        wheelWidget.setWheelListener(createWheelListener())
        transaction.add(R.id.homeActivity_widgetContainer, wheelWidget, "WheelView")
        widgets.add(wheelWidget)
        return true
    }

    private lateinit var coordinatorLayout: CoordinatorLayout
    private lateinit var appBarLayout: View
    private lateinit var scrollView: NestedScrollView
    private lateinit var widgetContainer: LinearLayoutCompat
    /**
     * The only nullable view field here; addDonationWidget sets its background through a null-safe
     * call.
     */
    private var containerView: View? = null
    private lateinit var headerLayout: View
    private lateinit var headerImage: ImageView
    private lateinit var containerBackground: ImageView
    private lateinit var organisationTextView: TextView

    /**
     * Every lookup here must succeed for the lateinit fields; the toolbar's undefined icon is
     * optional and read through null-safe calls.
     */
    private fun findViews() {
        coordinatorLayout = findViewById(R.id.coordinatorLayout)
        widgetContainer = findViewById(R.id.homeActivity_widgetContainer)
        containerView = findViewById(R.id.homeActivity_container)
        appBarLayout = findViewById(R.id.homeActivity_appBarLayout)
        scrollView = findViewById(R.id.homeActivity_scrollView)
        organisationTextView = findViewById(R.id.homeActivity_donationCountTrees)
        headerLayout = findViewById(R.id.homeActivity_headerLayout)
        headerImage = findViewById(R.id.homeActivity_headerImage)
        containerBackground = findViewById(R.id.homeActivity_container_background)
        qrCodeButton = findViewById(R.id.toolbar_qrcode)
        swipeRefresh = findViewById(R.id.homeActivity_swipeRefresh)
        // The refresh spinner travels down to twice the home toolbar height, so it appears below
        // the toolbar. For example, a 56 dp toolbar gives an end offset of 112 dp in pixels.
        swipeRefresh.setProgressViewOffset(false, 0, resources.getDimensionPixelSize(R.dimen.toolbar_size_home) * 2)

        val undefinedIcon = findViewById<View>(R.id.toolbar_undefinedIcon)
        undefinedCountView = undefinedIcon?.findViewById<TextView>(R.id.notif_count)
        notificationBadge = undefinedIcon?.findViewById(R.id.notif_boy)
        // Starting from 0 hides the badge until loadUndefinedJourneysCount reports a real count.
        updateUndefinedJourneysCount(0)

    }

    /**
     * Acts only when the planting has a project with a website. It logs the analytics event, opens
     * the page and resets showTreeInfo.
     */
    private fun showTreeInfo(planting: TreePlanting?) {
        planting?.project?.let { project ->
            project.website?.let { infoUrl ->
                val notFinishingYet = ViewUtils.webUrl(infoUrl)

                analyticsService.onResult("rewards.trees.info")
                startActivity(TitleAndWebActivity.createIntent(this@HomeActivity, "", notFinishingYet))
                showTreeInfo = false
            }
        }
    }

    /**
     * Missing extras, or a missing key, give false.
     */
    private fun readTreeInfoExtra() {
        showTreeInfo = intent?.extras?.getBoolean(SHOW_TREE_INFO_EXTRA, false) ?: false
    }

    /**
     * Starts one round of reads whose callbacks end in commitWidgets. If a round is already
     * running, getAndSet returns true and this call only logs. The round ends when commitWidgets
     * releases the flag, or when the 30-second timer below does.
     */
    private fun refreshData(forced: Boolean) {
        if (refreshing.getAndSet(true)) {
            Logger.log(LOG_TAG, "Already refreshing")
            return
        }
        val online = isNetworkAvailable(this)
        //Regardless of the forced flag, the web call is only performed if the device is online.
        val forcedWeb = forced && online
        // The timer posted next releases the refreshing flag but not the spinner, so the spinner
        // stays on until a rebuild finishes.
        swipeRefresh.isRefreshing = true
        handler.postDelayed({
            refreshing.set(false)
        }, TimeUnit.SECONDS.toMillis(30))
        if (forcedWeb) {
            profileViewModel.refresh()
        }

        // Journeys are submitted before the reads start. Unless forced, submitJourneys skips
        // sending when it sent less than five minutes ago.
        submitJourneys(forcedWeb)
        // These four flags are cleared before the reads start, so commitWidgets waits for this
        // round's answers. worldRunLoaded is not cleared and keeps the value set by the first
        // world-run answer.
        challengesLoaded = false
        trackingLoaded = false
        charityLoaded = false
        statisticsLoaded = false
        ReadTrackingSources(trackingStatusesCallback, CoroutineScope(Dispatchers.Default), lifecycleScope, trackingStatusesCache, WebCache, CryptoCache, forcedWeb).perform()
        ReadCurrentUserStatistics(statisticsCallback, CoroutineScope(Dispatchers.Default), lifecycleScope, dataRepository, WebCache, CryptoCache, forcedWeb, !online).perform()
        ReadChallenges(challengesCallback, CoroutineScope(Dispatchers.Default), lifecycleScope, charityRepository, WebCache, CryptoCache, forcedWeb, !online, 1, 1).perform()
        ReadCharity(charityCallback, CoroutineScope(Dispatchers.Default), lifecycleScope, charityCache, WebCache, CryptoCache, forcedWeb, !online).perform()
        ReadAllianzWorldRunInfo(worldRunCallback, CoroutineScope(Dispatchers.Default), lifecycleScope, RepositoryProvider.instance.provideAllianzWorldRunRepository(), WebCache, CryptoCache).perform()
        refreshSharedData()
        loadUndefinedJourneysCount(forcedWeb)
    }

    override val defaultSelector: String
        get() = statusBarSelector

    override val selector: String
        get() = screenSelector

    /**
     * A blank or missing organisation logo shows the default logo. Otherwise the URL is loaded
     * with the default as both placeholder and error image. Skipped once the activity is finishing
     * or destroyed.
     */
    private fun updateLogo(profile: Profile?) {
        if (isFinishing || isDestroyed) {
            return
        }
        val logo = profile?.organisation?.logo.orEmpty()
        Logger.log(Logger.tagOf(this), "LOGO: $logo")
        if (!logo.isBlank()) {
            binding.toolbar.logo.load(logo) {
                placeholder(R.drawable.ic_ab_logo)
                error(R.drawable.ic_ab_logo)
            }
        } else {
            binding.toolbar.logo.setImageResource(R.drawable.ic_ab_logo)
        }
    }

    private var allianzWorldRunInfo : AllianzWorldRunInfo? = null

    private var worldRunLoaded = false

    /**
     * A failed read with no cache still sets worldRunLoaded and calls commitWidgets, so a missing
     * world-run answer never blocks the widgets.
     */
    private val worldRunCallback = object : ReadEntity.ReadCallback<AllianzWorldRunInfo> {
        override fun onError(throwable: Throwable) {
            Logger.logException(LOG_TAG, throwable)
            allianzWorldRunInfo = null
            worldRunLoaded = true
            commitWidgets()
        }

        override fun onErrorWithCached(throwable: Throwable, cachedVersion: AllianzWorldRunInfo) {
            applyInfo(cachedVersion)
        }

        override fun onSuccess(entity: AllianzWorldRunInfo) {
            applyInfo(entity)
        }

        fun applyInfo(info: AllianzWorldRunInfo) {
            allianzWorldRunInfo = info
            worldRunLoaded = true
            commitWidgets()
        }
    }

    private var charityLoaded: Boolean = false
    /**
     * On failure the charity becomes null, or the cached copy when there is one, and the loaded
     * flag is set either way, so the rebuild goes ahead.
     */
    private val charityCallback = object : ReadEntity.ReadCallback<Charity> {
        private fun applyCharity(loadedCharity: Charity?) {
            charity = loadedCharity
            charityLoaded = true
            commitWidgets()
        }

        override fun onError(throwable: Throwable) {
            Logger.logException(LOG_TAG, throwable)
            applyCharity(null)
        }

        override fun onErrorWithCached(throwable: Throwable, cachedVersion: Charity) {
            Logger.logException(LOG_TAG, throwable)
            applyCharity(cachedVersion)
        }

        override fun onSuccess(entity: Charity) {
            applyCharity(entity)
        }
    }

    private var challengesLoaded : Boolean = false
    /**
     * Picks the first challenge marked current; with none, challenge becomes null and
     * addChallengeWidget adds nothing.
     */
    private val challengesCallback = FunctionReadCallback<List<Challenge>>({ entity ->
        challenge = entity.firstOrNull { it.current == true }
        challengesLoaded = true
        commitWidgets()
    })

    private var trackingLoaded = false

    private val trackingStatusesCallback = FunctionReadCallback<List<TrackingStatus>>({ entity ->
        trackingStatuses = entity
        trackingLoaded = true
        commitWidgets()
    })

    private var statisticsLoaded = false
    private val statisticsCallback = FunctionReadCallback<UserStatistics>({ entity ->
        userStatistics = entity
        statisticsLoaded = true
        commitWidgets()
    })

    /**
     * Allows one rebuild at a time. It is set before the first transaction and cleared only in the
     * last runOnCommit, so calls in between return without effect.
     */
    private val commitPending = AtomicBoolean(false)
    /**
     * Rebuilds the widget stack in two transactions. The first removes the fragments of the last
     * build. Its runOnCommit clears the list and the container's views, then builds a second
     * transaction. That transaction adds the widgets in order: spacer, challenge, donation or
     * trees, invite, manual entry, steps goal, wheel. The widgets are read from the current fields
     * at that moment. commitAllowingStateLoss lets both commits go through even after the state
     * was saved.
     */
    private fun commitWidgets() {
        if (!areAllLoaded()) { return }
        if (isFinishing) {
            return
        }
        if (commitPending.getAndSet(true)) return
        supportFragmentManager.beginTransaction().apply {
            widgets.forEach { f ->
                remove(f)
            }
            // This runs after the removals commit, so the new fragments are never added while the
            // old ones are still attached.
            runOnCommit { ->
                widgets.clear()
                widgetContainer.removeAllViewsInLayout()
                supportFragmentManager.beginTransaction().apply {

                    addSpacerWidget(this)
                    addChallengeWidget(this)
                    addDonationWidget(this)
                    addInviteWidget(this)

                    addManualEntryWidget(this)
                    addStepsGoalWidget(this)
                    addWheelWidget(this)

                    // The prompts come after the new widgets commit. The tree-goal prompt is
                    // checked first, then the charity prompts, the cycling prompt and the pending
                    // prompts. Then the guards and the spinner are released.
                    runOnCommit { ->
                        updateTreeGoalPrompt()
                        updateCharityPrompts()
                        showGarminCyclingPromptIfNeeded()
                        PromptCoordinator.showPendingPrompts(this@HomeActivity)
                        commitPending.set(false)
                        refreshing.set(false)
                        swipeRefresh.isRefreshing = false
                    }
                    commitAllowingStateLoss()
                }
            }
            commitAllowingStateLoss()
        }
    }

    /**
     * Commits wait for all five reads. Because refreshData never clears worldRunLoaded, only the
     * first rebuild waits on the world-run read.
     */
    private fun areAllLoaded() = challengesLoaded && charityLoaded && trackingLoaded && statisticsLoaded && worldRunLoaded

    /**
     * A missing "sky-donation" property makes the !! throw, and the catch then uses the cash
     * background colour, as it does for a colour that cannot be parsed.
     */
    private fun applyDonationBackground() {
        appBarLayout.setBackgroundColor(try {
            Colour.parse(Stylesheets.forSelector("color").property("sky-donation")!!).asInt
        } catch (e: Throwable) {
            ContextCompat.getColor(appBarLayout.context, R.color.homeactivity_background_cash)
        })
    }

    /**
     * The same fallback as applyDonationBackground, with treeSkyColour and the trees background
     * colour.
     */
    private fun applyTreeBackground() {
        appBarLayout.setBackgroundColor(try {
            treeSkyColour()
        } catch (e: Throwable) {
            ContextCompat.getColor(appBarLayout.context, R.color.homeactivity_background_trees)
        })
    }

    /**
     * The gradient runs top to bottom from the tree sky colour to the ".gradient" start colour.
     * Any failure uses the bundled blue gradient drawable.
     */
    private fun applyTreeHeaderGradient() {
        headerImage.background = try {
            val sky = treeSkyColour()
            val start = startColour(Stylesheets.forSelector(".gradient"))
            GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, intArrayOf(sky, start.asInt))
        } catch (e: Throwable) {
            ContextCompat.getDrawable(this, R.drawable.trees_blue_gradient)
        }
    }

    /**
     * Throws when the property is missing, which both callers catch.
     */
    private fun treeSkyColour(): Int {
        return Colour.parse(Stylesheets.forSelector("color").property("sky-tree-planting")!!).asInt
    }

    /**
     * A missing property gives white, so only a value that cannot be parsed throws.
     */
    private fun endColour(stylesheet: Stylesheet): Colour {
        return stylesheet.property("end-background-color")?.let { Colour.parse(it) } ?: Colour.parse("#fff")
    }

    private fun startColour(stylesheet: Stylesheet): Colour {
        return stylesheet.property("start-background-color")?.let { Colour.parse(it) } ?: Colour.parse("#fff")
    }

    /**
     * An empty string when the donation, project or currency is missing.
     */
    private fun currencySymbol(charity: Charity): String {
        return charity.donation?.project?.currency?.symbol ?: ""
    }

    /**
     * Each non-null profile stores the user's initial, updates the toolbar logo and passes the
     * profile to push registration. For example, "Ana" stores "A", and a missing or empty first
     * name stores a single space.
     */
    private fun observeProfile() {
        profileViewModel.getProfile().observe(this, Observer { profile ->
            Logger.log(LOG_TAG, "GOT PROFILE $profile")
            if (profile != null) {
                val prefs = preferences()
                prefs.userInitial = (profile.user.firstname?.firstOrNull() ?: ' ').toString()
                updateLogo(profile)
                PushNotificationRegistrar.onProfileLoaded(profile)
            }
        })
    }

    /**
     * Every prompt whose type matches VERIFY_COMPANY_EMAIL_EXTRA opens the intro screen.
     * Afterwards all returned prompts are marked read in one call, whatever their type. An empty
     * list marks nothing.
     */
    private fun loadPrompts() {
        val promptsCallback = FunctionReadCallback<List<UserPrompts>> { prompts ->
            prompts.forEach { prompt ->
                if (prompt.type == VERIFY_COMPANY_EMAIL_EXTRA) {
                    startActivity(Intent(this, RecognitionProgramIntro::class.java))
                }
            }
            if (prompts.isNotEmpty()) {
                markPromptsAsRead(prompts)
            }
        }
        ReadNewPrompts(promptsCallback, CoroutineScope(Dispatchers.Default), lifecycleScope, RepositoryProvider.instance.provideUserPromptsRepository(), WebCache, CryptoCache).perform()
    }

    private fun markPromptsAsRead(prompts: List<UserPrompts>) {
        MarkPromptAsRead(HomeActivityPromptCallback(), CoroutineScope(Dispatchers.Default), lifecycleScope, prompts,
            PromptRemoteSource(RetrofitProvider.sstRetrofit, AuthTokenCache)).perform()
    }

    /**
     * lastCharityId records the tree project id ahead of the donation id, yet the prompts check
     * donation first. A charity with both projects therefore stores the tree project id but gets
     * donation prompts. No prompt is shown while a PromptDialog is already in the fragment
     * manager.
     */
    private fun updateCharityPrompts() {
        val currentCharity = charity ?: return
        if (currentCharity.hasTreePlantingProjectId()) {
            preferences().lastCharityId = currentCharity.treePlanting?.project?.id ?: -1L
        } else if (currentCharity.hasDonationProjectId()) {
            preferences().lastCharityId = currentCharity.donation?.project?.id ?: -1L
        }
        if (supportFragmentManager.findFragmentByTag(PromptDialog.TAG) == null) {
            if (currentCharity.hasDonationProjectId()) {
                showDonationPrompts(currentCharity)
            } else if (currentCharity.hasTreePlantingProjectId()) {
                showTreePlantingPrompts(currentCharity)
            }
        }
    }

    /**
     * Shows at most one donation prompt per call, each guarded by its own preference flag. The
     * first is the user's own 10.0 milestone. Otherwise it is the half-goal prompt, when the
     * organisation total is within half to 1.3 × half of the goal. Otherwise it is the completion
     * prompt once the total reaches the goal.
     */
    private fun showDonationPrompts(charity: Charity) {
        if (isFinishing || isDestroyed) {
            return
        }
        if (!BuildConfig.DONATION_PROMPTS_ENABLED) {
            return
        }
        val donation = charity.donation ?: return
        // The more-info link opens the project website; a missing website is passed as an empty
        // string to ViewUtils.webUrl.
        val moreInfoListener = View.OnClickListener {
            val infoUrl = charity.donation?.project?.website ?: ""
            val url = ViewUtils.webUrl(infoUrl)
            startActivity(TitleAndWebActivity.createIntent(this, "", url))
        }
        val userAmount = donation.project?.user?.amount ?: 0.0
        if (!preferences().hasShownCharityUserGoal && userAmount >= 10.0) {
            val dialog = TrackingPromptFactory.donationPrompt(strings(), PromptDialog.Companion.ActivityKind.DONATION_USER, 10.0, currencySymbol(charity))
            dialog.setLinkButton(R.string.link_more_info, moreInfoListener)
            dialog.show(supportFragmentManager, PromptDialog.TAG)
            preferences().hasShownCharityUserGoal = true
        } else {
            // A missing goal becomes Double.MAX_VALUE, so neither the half window nor the
            // completion check can be met.
            val goal = charity.donation?.project?.goal ?: Double.MAX_VALUE
            val total = charity.donation?.project?.organisation?.amount ?: 0.0
            if (!preferences().hasShownCharityHalfGoal) {
                val half = goal / 2
                // For a goal of 1000, half is 500, so a total from 500 to 650 shows the half
                // prompt. A first check at 700 misses the window, leaves the flag unset, and only
                // the completion prompt can still appear.
                if (total >= half && total <= 1.3 * half) {
                    val dialog = TrackingPromptFactory.donationPrompt(strings(), PromptDialog.Companion.ActivityKind.DONATION_HALF, half, currencySymbol(charity))
                    dialog.setLinkButton(R.string.link_more_info, moreInfoListener)
                    dialog.show(supportFragmentManager, PromptDialog.TAG)
                    preferences().hasShownCharityHalfGoal = true
                    return
                }
            }
            if (!preferences().hasShownCharityGoalCompleted && total >= goal) {
                val dialog = TrackingPromptFactory.donationPrompt(strings(), PromptDialog.Companion.ActivityKind.DONATION_COMPLETE, goal, currencySymbol(charity))
                dialog.setLinkButton(R.string.link_more_info, moreInfoListener)
                dialog.show(supportFragmentManager, PromptDialog.TAG)
                preferences().hasShownCharityGoalCompleted = true
            }
        }
    }

    /**
     * The tree-goal prompt appears only when the organisation's tree count has risen since the
     * last stored value. The current count is saved before the check, so the first call, with a
     * stored 0, only records a baseline. For example, a stored 40 and a current 45 show
     * TREE_CHANGED with 45. A drop shows nothing.
     */
    private fun updateTreeGoalPrompt() {
        if (isFinishing || isDestroyed) {
            return
        }
        if (!BuildConfig.TREE_PLANTING_PROMPTS_ENABLED) {
            return
        }
        val currentCharity = charity ?: return
        if (!currentCharity.hasTreePlantingProjectId()) {
            return
        }
        val previousCount = preferences().challengeTrees
        val currentCount = currentCharity.treePlanting?.project?.organisation?.trees?.toInt() ?: 0
        preferences().challengeTrees = currentCount
        if (previousCount > 0 && previousCount < currentCount && currentCharity.hasTreePlantingProjectId()) {
            if (supportFragmentManager.findFragmentByTag(PromptDialog.TAG) == null) {
                TrackingPromptFactory.treePlantingPrompt(strings(), PromptDialog.Companion.ActivityKind.TREE_CHANGED, currentCount)
                    .show(supportFragmentManager, PromptDialog.TAG)
            }
        }
    }

    /**
     * Needs user statistics to be loaded and tree-planting prompts to be enabled.
     * lastTreePlantingValue is updated on every call. The first-tree prompt fires when the count
     * is exactly 1 before any tree was recorded. After that, a prompt needs a change in the count
     * since the last call.
     */
    private fun showTreePlantingPrompts(charity: Charity?) {
        val planting = charity?.treePlanting ?: return
        val promptsEnabled = BuildConfig.TREE_PLANTING_PROMPTS_ENABLED
        if (promptsEnabled && userStatistics != null) {
            val prefs = preferences()
            val moreInfoListener = View.OnClickListener {
                val url = ViewUtils.webUrl(planting.project?.website)
                startActivity(TitleAndWebActivity.createIntent(this, "", url))
            }
            val trees = planting.project?.organisation?.trees?.toInt() ?: 0
            val previousTrees = prefs.lastTreePlantingValue
            prefs.lastTreePlantingValue = trees
            // Any earlier non-zero value means a tree was already planted, so the first-tree
            // prompt is skipped for good.
            if (previousTrees > 0) {
                prefs.firstTreePlanted = true
            }
            if (!prefs.firstTreePlanted) {
                if (trees == 1) {
                    val dialog = TrackingPromptFactory.treePlantingPrompt(strings(), PromptDialog.Companion.ActivityKind.TREE_FIRST, 1)
                    dialog.setLinkButton(R.string.link_more_info, moreInfoListener)
                    dialog.show(supportFragmentManager, PromptDialog.TAG)
                }
                if (trees >= 1) {
                    prefs.firstTreePlanted = true
                }
            } else {
                val goal = planting.project?.goal ?: return
                if (trees == previousTrees) {
                    return
                }
                // Until the half prompt has been shown, this block always returns, so the
                // completion prompt below can only come after it. For a goal of 100, the window is
                // 50 to 60 trees (60 from 1.2 × 100 / 2). For example, 55 trees shows TREE_HALF
                // with 45 remaining.
                if (!Features.isBielefeld() && promptsEnabled && !prefs.hasShowTreePlantingHalfGoal) {
                    val lowerBound = (goal / 2.0).roundToInt()
                    val upperBound = (1.2 * goal / 2.0).roundToInt()
                    if (lowerBound > trees || upperBound < trees) {
                        return
                    }
                    val dialog = TrackingPromptFactory.treePlantingPrompt(strings(), PromptDialog.Companion.ActivityKind.TREE_HALF, trees, (goal - trees).toInt())
                    dialog.setLinkButton(R.string.link_more_info, moreInfoListener)
                    dialog.show(supportFragmentManager, PromptDialog.TAG)
                    prefs.hasShowTreePlantingHalfGoal = true
                    return
                }
                if (!Features.isBielefeld() && promptsEnabled && !prefs.hasShowTreePlantingGoalCompleted) {
                    val projectGoal = planting.project?.goal ?: return
                    val treeCount = trees.toDouble()
                    if (treeCount >= projectGoal) {
                        // treeCount is at least projectGoal here, so the remaining figure passed
                        // on is zero or negative.
                        val dialog = TrackingPromptFactory.treePlantingPrompt(strings(), PromptDialog.Companion.ActivityKind.TREE_COMPLETE, trees, (projectGoal - treeCount).toInt())
                        dialog.setLinkButton(R.string.link_more_info, moreInfoListener)
                        dialog.show(supportFragmentManager, PromptDialog.TAG)
                        prefs.hasShowTreePlantingGoalCompleted = true
                    }
                }
            }
        }
    }

    private fun showDonationInfo(donation: Donation?) {}

    /**
     * Choosing a type opens its activities. Public transport also lists long-distance, like the
     * wheel listener. Clearing the selection forces a journey submission, bypassing the
     * five-minute limit.
     */
    private fun createManualEntryListener(): PanelToggler.PanelView.SelectionListener {
        return object : PanelToggler.PanelView.SelectionListener {
            override fun onTypeSelected(filter: TransactionType) {
                val types: List<TransactionType> = if (filter == TransactionType.ACTIVITY_PUBLIC_TRANSPORT) {
                    listOf(TransactionType.ACTIVITY_LONG_DISTANCE_PUBLIC_TRANSPORT, filter)
                } else {
                    listOf(filter)
                }
                startActivity(ActivitiesActivity.createIntent(this@HomeActivity, types, emptyList(), false, false, false, false))
            }

            override fun onSelectionCleared() {
                submitJourneys(true)
            }
        }
    }

    /**
     * The notification counts shared with the other screens are read anew.
     */
    private fun refreshSharedData() {
        ReadNotificationStats(FunctionReadCallback(NotificationStatsLogger), CoroutineScope(Dispatchers.Default), lifecycleScope,
            RepositoryProvider.instance.provideNotificationStatsRepository(), WebCache, CryptoCache).perform()
    }

    /**
     * Offline, the last count stays shown. Otherwise the read uses the force flag it is given and
     * passes the result to updateUndefinedJourneysCount.
     */
    private fun loadUndefinedJourneysCount(force: Boolean) {
        if (!isNetworkAvailable(this)) {
            return
        }
        ReadUndefinedJourneysCount(FunctionReadCallback<Int> { count -> updateUndefinedJourneysCount(count) }, CoroutineScope(Dispatchers.Default),
            lifecycleScope, undefinedJourneysSource, WebCache, CryptoCache, force).perform()
    }

    /**
     * Reads the unread count stored in preferences by onResume; a count of 0 hides the view.
     */
    private fun updateNotificationCount() {
        val count = preferences().newNotifications
        notificationCountView?.let {
            Sydalio.setText(it, NumberFormatter.formatWholeInt(count))
        }
        notificationCountView?.visibility = if (count > 0) View.VISIBLE else View.GONE
    }

    /**
     * With an invalid auth token, nothing below runs: no analytics, no service binding and no
     * refresh.
     */
    override fun onStart() {
        super.onStart()
        Logger.log(Logger.tagOf(this), "onStart")
        if (preferences().isAuthenticationTokenInvalid) {
            return
        }
        analyticsService.onResult("home")
        bindTrackingService()
        // Back from a manual entry picker, the widgets stay: a rebuild would drop the entry its result fills in.
        if (App.prefs.isPickingLocation) App.prefs.isPickingLocation = false else refreshData(true)
    }

    /**
     * Two seconds after each resume, the unread notification count is read and stored in
     * preferences, and the badge is updated. The notification list is read and each entry is
     * logged.
     */
    override fun onResume() {
        super.onResume()
        handler.postDelayed({
            ReadNotificationStats(FunctionReadCallback { stats: NotificationStats -> preferences().newNotifications = stats.unread; updateNotificationCount() }, CoroutineScope(Dispatchers.Default), lifecycleScope,
                RepositoryProvider.instance.provideNotificationStatsRepository(), WebCache, CryptoCache).perform()
            ReadNotifications(FunctionReadCallback<List<Notification>> { notifications ->
                for (notification in notifications) {
                    Logger.log(HomeActivity::class.simpleName, "NOTIFICATION: " + notification.title)
                    updateNotificationCount()
                    Logger.log(HomeActivity::class.simpleName, "\t\t: $notification")
                }
            }, CoroutineScope(Dispatchers.Default), lifecycleScope, RepositoryProvider.instance.provideNotificationListRepository(), WebCache, CryptoCache).perform()
        }, TimeUnit.SECONDS.toMillis(2L))
    }

    /**
     * Paired with bindTrackingService in onStart, so the binding only lives while the activity is
     * visible.
     */
    override fun onStop() {
        super.onStop()
        unbindTrackingService()
    }

    /**
     * isServiceBound takes the return value of bindService, which is false when no binding was
     * made. onServiceConnected also sets it to true.
     */
    private fun bindTrackingService() {
        // Binding happens only while tracking is active. isServiceBound becomes true once the
        // binding is registered, and unbindTrackingService relies on that flag.
        isServiceBound = false
        if (preferences().isManualTracking) {
            isServiceBound = bindService(TrackingService.createIntent(this), serviceConnection, Context.BIND_AUTO_CREATE)
        }
    }

    /**
     * After a connection, interrupted manual tracking is restarted with the activity code stored
     * in preferences.
     */
    private val serviceConnection: ServiceConnection = object : ServiceConnection {

        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            Logger.log(Logger.tagOf(this@HomeActivity), "Service connected")
            val binder = service as? TrackingService.LocalBinder
            trackingService = binder?.getService()
            if (preferences().isManualTracking) {
                if (trackingService?.state == TrackingState.INTERRUPTED) {
                    startTracking(TransactionType.fromCode(preferences().manualTrackingActivity)!!)
                }
            }
            isServiceBound = true
        }

        override fun onServiceDisconnected(arg0: ComponentName) {
            Logger.log(Logger.tagOf(this@HomeActivity), "Service disconnected")
            trackingService = null
        }
    }

    /**
     * Unbinds only when a binding was recorded. An IllegalArgumentException from unbindService is
     * logged and does not propagate.
     */
    private fun unbindTrackingService() {
        if (isServiceBound) {
            try {
                unbindService(serviceConnection)
                isServiceBound = false
            } catch (e: IllegalArgumentException) {
                Logger.logException(LOG_TAG, e)
            }

        }
    }

    /**
     * Runs the distance sync tasks, then sends every stored unsent journey on a background
     * coroutine. After a successful send, the sent journeys are deleted from the local store and
     * transactions are reloaded from the earliest returned date to today in the server timezone.
     * shouldSkipDialog always returns true, so errors show no dialog. A distance-quota error also
     * deletes the journeys, so they are not sent again.
     */
    fun submitJourneys(forcedWeb: Boolean) {
        val lastSubmission = WebCache.get("forDataSubmission")
        val now = System.currentTimeMillis()
        // Unforced submissions run at most once every five minutes
        if (forcedWeb || now - lastSubmission > TimeUnit.MINUTES.toMillis(5L)) {
            GlobalScope.launch(Dispatchers.Default) {
                syncService.getDistanceTasks().forEach { syncer -> syncer.run() }
                val cache = JourneyMapper(App.couchbase)
                val unsentJourneys = cache.findAll()
                Logger.log(Logger.tagOf(this@HomeActivity), "Submitting journeys: ${unsentJourneys.size}")
                if (unsentJourneys.isNotEmpty()) {
                    trackingApi.sendJourneys(unsentJourneys, object : BaseCallback<ArrayList<CreateMobilityActivityResponse>>() {
                        override fun onSuccess(result: ArrayList<CreateMobilityActivityResponse>) {
                            val startDate = ValueFormatter.earliestDate(result).toString("yyyy-MM-dd")
                            val endDate = DateTime.now(ServerConfig.serverTimezone).toString("yyyy-MM-dd")

                            Logger.log(Logger.tagOf(this@HomeActivity), "Submitted ${unsentJourneys.size} journeys")
                            Logger.log(Logger.tagOf(this@HomeActivity), "Saved ${result.size} activities")

                            GlobalScope.launch(Dispatchers.Default) {
                                unsentJourneys.forEach { journey ->
                                    journey.id?.let { id ->
                                        cache.remove(id.toLong())
                                    }
                                }
                            }
                            val transactionsCallback = EmptyReadCallback<List<Transaction>>()
                            ReadTransactions(transactionsCallback, CoroutineScope(Dispatchers.Default), lifecycleScope, RepositoryProvider.instance.provideActivityCacheRepository(), WebCache, CryptoCache, startDate, endDate, TransactionType.trackableTypes().map { it.code }, CategoryResources.categorySlugs(),
                                forceRefresh = true).perform()
                        }

                        override fun shouldSkipDialog(error: ErrorInfo, pageNumber: Int): Boolean {
                            if (error?.apiError == ApiError.DISTANCE_QUOTA_EXCEEDED) {
                                unsentJourneys.forEach { journey ->
                                    journey.id?.let { id ->
                                        cache.remove(id.toLong())
                                    }
                                }
                            }
                            return true
                        }
                    })
                }
                // The timestamp is written once the send has been issued, without waiting for the
                // answer, and also when there was nothing to send.
                WebCache.put("forDataSubmission", System.currentTimeMillis())
            }
        } else {
            // The log shows the seconds left. For example, a send 120 seconds ago gives 300 − 120
            // = 180 seconds.
            Logger.log(Logger.tagOf(this@HomeActivity),"Will not submit data at this time. Next in\n${(TimeUnit.MINUTES.toMillis(5L) - (now - lastSubmission))/1000L} seconds")
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * Inflates the home menu through the library's localizing inflater and keeps the notification
     * action's views. The count is filled in right away, and the item is hidden when
     * HIDE_NOTIFICATIONS is set.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = Sydalio.getMenuInflater(Sydalio.getMenuInflater(this, menuInflater))
        inflater.inflate(R.menu.menu_home, menu)
        Sydalio.localizeMenu(inflater,R.menu.menu_home,menu)
        notificationsItem = menu.findItem(R.id.action_notifications)
        notificationImageView = notificationsItem?.actionView?.findViewById(R.id.notif_imageView)
        notificationCountView = notificationsItem?.actionView?.findViewById(R.id.notif_count)
        notificationsItem?.actionView?.setOnClickListener {
            openNotifications()
        }
        updateNotificationCount()
        notificationsItem?.isVisible = !BuildConfig.HIDE_NOTIFICATIONS
        return true
    }

    /**
     * Opens the QR overlay with argument 1, where openQrScanner uses 0. Both use the same tag, so
     * removeQrScannerFragment finds either one. It goes on the back stack and onOverlayShown is
     * called.
     */
    override fun onInviteClicked() {
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out)
            .add(R.id.coordinatorLayout, QrCodeFragment.newInstance(1), QrCodeFragment::class.simpleName)
            .addToBackStack(null)
            .commitAllowingStateLoss()
        onOverlayShown()
    }

    override fun onScannerRefresh() {
        removeQrScannerFragment()
    }

    private fun openQrScanner() {
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out)
            .add(R.id.coordinatorLayout, QrCodeFragment.newInstance(0), QrCodeFragment::class.simpleName)
            .addToBackStack(null)
            .commitAllowingStateLoss()
        onOverlayShown()
    }

    override fun onClose() {
        removeQrScannerFragment()
    }

    /**
     * Removes the overlay found by its tag, calls onOverlayClosed once that removal commits, and
     * pops the back stack entry the overlay was added with.
     */
    private fun removeQrScannerFragment() {
        supportFragmentManager.findFragmentByTag(QrCodeFragment::class.simpleName)?.let {
            supportFragmentManager.beginTransaction().remove(it)
                .runOnCommit { -> onOverlayClosed() }
                .commitAllowingStateLoss()
            supportFragmentManager.popBackStack()
        }
    }

    /**
     * The interface's default handling runs first, then the notifications overlay is removed the
     * same way as the QR overlay.
     */
    override fun onNotificationsClosed() {
        super<CommunityActions.Listener>.onNotificationsClosed()
        supportFragmentManager.findFragmentByTag(CommunityNotificationsFragment::class.simpleName)?.let {
            supportFragmentManager.beginTransaction().remove(it)
                .runOnCommit { -> onOverlayClosed() }
                .commitAllowingStateLoss()
            supportFragmentManager.popBackStack()
        }
    }

    override fun openOrganisationResults() {
        startActivity(LeaderboardActivity.newOrganisationIntent(this@HomeActivity))
    }

    override fun openTeamResults(teamTypeId: Long) {
        startActivity(LeaderboardActivity.newTeamTypeIntent(this@HomeActivity, teamTypeId))
    }


    /**
     * Only the text changes here; the count's visibility is set by updateNotificationCount.
     */
    override fun onNotificationCountChanged(newCount: Int) {
        super.onNotificationCountChanged(newCount)
        notificationCountView?.let {
            Sydalio.setText(it, NumberFormatter.formatWholeInt(newCount))
        }
    }

    /**
     * Shows the profile's own user in AboutUserFragment as a Competitor; null privacy flags count
     * as false.
     */
    override fun loadChallenges(profile: Profile) {
        val user = profile.user
        AboutUserFragment.newInstance(
            Competitor(
                id = user.id,
                firstname = user.firstname,
                lastname = user.lastname,
                image = user.image,
                visible = user.visible,
                settings = PrivacySettings(
                    user.publicProfileVisible ?: false,
                    user.visible ?: false
                )
            )
        ).show(supportFragmentManager, AboutUserFragment::class.simpleName)
    }

    private fun showLocationPermissionDenied() {
        ErrorReporter.showError(ErrorInfo(strings().getString(R.string.locationPermissionDeniedTitle),
            strings().getString(R.string.locationPermissionDeniedContent)))
    }

    /**
     * The error offers a button that opens UtilityActivity on its location-permission screen,
     * passed by enum ordinal.
     */
    private fun showLocationPermissionForeverDenied() {
        ErrorReporter.showError(ErrorInfo(strings().getString(R.string.locationPermissionDeniedForeverTitle),
            strings().getString(R.string.locationPermissionDeniedForeverContent),
            strings().getString(R.string.locationPermissionDeniedForeverLearnButton),
            {
                val intent = Intent(this, UtilityActivity::class.java)
                intent.putExtra("utility_type", UtilityActivity.Screen.LOCATION_PERMISSION.ordinal)
                startActivity(intent)
            }))
    }

    override fun openNotifications() {
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out)
            .add(R.id.coordinatorLayout, CommunityNotificationsFragment.newInstance(true), CommunityNotificationsFragment::class.simpleName)
            .addToBackStack(null)
            .commitAllowingStateLoss()
        onOverlayShown()
    }

    /**
     * The request code carries the transaction type. For example, 0x1000 or'd with 7 gives 4103,
     * and clearing bit 0x1000 gives type code 7, which starts tracking when the permission was
     * granted. When it was refused, the rationale check picks the plain message, or the "denied
     * forever" message when Android will no longer ask.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Request codes with 0x1000 set carry the transaction type id in the remaining bits
        if (requestCode and 0x1000 != 0) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startTracking(TransactionType.fromCode(requestCode and 0x1000.inv())!!)
            } else {
                if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    showLocationPermissionDenied()
                } else {
                    showLocationPermissionForeverDenied()
                }
            }
        }
    }

    /**
     * An invalidation refreshes without forcing, so the web is not forced.
     */
    override fun onContentInvalidated() {
        super.onContentInvalidated()
        refreshData(false)
    }

    /**
     * The stored time makes shouldShowInviteFriends false for the next 24 hours. The fragment is
     * removed and also dropped from widgets, so the next rebuild does not try to remove it again.
     * Any failure is logged.
     */
    override fun onInviteDismissed() {
        preferences().inviteDismissed = System.currentTimeMillis()
        try {
            supportFragmentManager.findFragmentByTag("InviteFriendsFragment")?.let { fragment ->
                supportFragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss()
                widgets.remove(fragment)
            }
        } catch (e: Throwable) {
            Logger.logException(LOG_TAG, e)
        }
    }

    /**
     * Picks the home item of whichever bottom navigation the feature check selects.
     */
    override fun getNavSelectedId(): Int {
        return if (Features.isBielefeld()) R.id.bielefeld_bottomnav_home else R.id.bottomnav_home
    }

    /**
     * A charity with a donation project goes to the donation info, and any other to the tree info.
     * Nothing happens before the charity has loaded.
     */
    override fun onCharityInfoClicked() {
        charity?.let { currentCharity ->
            if (currentCharity.hasDonationProjectId()) {
                showDonationInfo(currentCharity.donation)
            } else {
                showTreeInfo(currentCharity.treePlanting)
            }
        }
    }

    /**
     * The four setters below pass picker results from onActivityResult to the manual entry widget;
     * they need manualEntryView to be set.
     */
    fun setDepartureAirport(airport: Airport) {
        manualEntryView.setFromAirport(airport)
    }

    fun setDeparturePlace(place: Place) {
        manualEntryView.setFromPlace(place)
    }

    fun setArrivalAirport(airport: Airport) {
        manualEntryView.setToAirport(airport)
    }

    fun setArrivalPlace(place: Place) {
        manualEntryView.setToPlace(place)
    }

    /**
     * Request 911 refreshes before the result code is checked. All other codes need RESULT_OK. 190
     * shows the tracking reward. 107 opens the more screen. 30 and 31 pass Autocomplete places,
     * and 32 and 33 pass Airport extras, to the departure and arrival setters. Missing data skips
     * the step.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A logged custom activity changes the widgets' figures, whatever the list screen returns.
        if (requestCode == 911) refreshData(true)
        if (resultCode != RESULT_OK) return
        when (requestCode) {
            // A missing RESULT_TYPE gives -1. If fromCode returns null for it, showTrackingReward
            // falls through to the plain reward prompt.
            190 -> data?.let { showTrackingReward(TransactionType.fromCode(it.getIntExtra("RESULT_TYPE", -1)), it.getDoubleExtra("RESULT_RECOIN", 0.0)) }
            107 -> startActivity(MoreScreenActivity.buildIntent(this, true))
            30 -> data?.let { setDeparturePlace(Autocomplete.getPlaceFromIntent(it)) }
            31 -> data?.let { setArrivalPlace(Autocomplete.getPlaceFromIntent(it)) }
            32 -> (data?.getSerializableExtra("airport") as? Airport)?.let { setDepartureAirport(it) }
            33 -> (data?.getSerializableExtra("airport") as? Airport)?.let { setArrivalAirport(it) }
        }
    }

    /**
     * The reward of a tracked journey, as the custom activities show theirs: the plain reward prompt
     * unless the brand has the pretty prompts of each activity type.
     */
    private fun showTrackingReward(type: TransactionType?, recoins: Double) {
        // The first matching branch wins, so without pretty prompts every type gets the plain
        // reward prompt. A type other than cycling, walking or public transport, or a null type,
        // also gets it.
        val prompt = when {
            !BrandFlavor.instance.isPrettyRewardPrompts -> TrackingPromptFactory.rewardPrompt(strings(), recoins)
            type == TransactionType.ACTIVITY_CYCLING -> TrackingPromptFactory.cyclingPrompt(strings(), recoins)
            type == TransactionType.ACTIVITY_WALKING -> TrackingPromptFactory.walkingPrompt(strings(), recoins)
            type == TransactionType.ACTIVITY_PUBLIC_TRANSPORT -> TrackingPromptFactory.publicTransportPrompt(strings(), recoins)
            else -> TrackingPromptFactory.rewardPrompt(strings(), recoins)
        }
        // onActivityResult runs before onResume, so showing the dialog waits until the activity is
        // resumed.
        runWhenResumed { prompt.show(supportFragmentManager, PromptDialog.TAG) }
    }

    /**
     * The wrapped context becomes this activity's base context, so its resources and strings
     * resolve through Sydalio.wrap.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(Sydalio.wrap(newBase))
    }
}

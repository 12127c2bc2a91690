/*
 * Provides a shared base for tracking screens. On creation it adds the injected AppLifecycle
 * observer to the process lifecycle, gives shared-element transitions a 400 ms decelerating
 * timing, and colours the status bar from the stylesheet named by defaultSelector. On every start
 * it registers with ErrorReporter and may send the user to ForceUpgradeActivity. Toolbar and
 * status-bar styling read the stylesheet named by selector and end in setStatusBarColorInt, which
 * keeps the light-status-bar flag in step with the colour. Starting a journey runs trackActivity,
 * then the location check, then the permission check, then startTracking.
 */
package com.zenrania.changers.base2

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.MenuInflater
import android.view.View
import android.view.WindowManager
import android.view.animation.DecelerateInterpolator
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope

import com.sydalio.android.Sydalio
import com.zenrania.changers.allianz.R
import com.zenrania.changers.app.App
import com.zenrania.changers.app.AppLifecycle
import com.zenrania.changers.storage.Repository
import com.zenrania.changers.storage.Storage
import com.zenrania.changers.auth.AuthTokenCache
import com.zenrania.changers.errors.ErrorReporter
import com.zenrania.changers.fitness.FitnessSyncManager
import com.zenrania.changers.fitness.SolvaRenManager
import com.zenrania.changers.data.couchbase.TrackingStatusRepository
import com.zenrania.changers.data.local.prefs.UserPreferences
import com.zenrania.changers.data.permissions.TrackingPermissions
import com.zenrania.changers.data.repository.statistics.ChallengeRepository
import com.zenrania.changers.data.repository.statistics.OrganisationStatisticsRepository
import com.zenrania.changers.data.repository.statistics.UserStatisticsRepository
import com.zenrania.changers.data.web.errorhandling.ErrorInfo
import com.zenrania.changers.domain.model.activity.CustomActivityCategory
import com.zenrania.changers.domain.model.challenge.TeamType
import com.zenrania.changers.domain.model.profile.Profile
import com.zenrania.changers.domain.model.statistics.Charity
import com.zenrania.changers.domain.model.theming.Colour
import com.zenrania.changers.domain.model.theming.Stylesheet
import com.zenrania.changers.domain.model.tracking.TrackingSource
import com.zenrania.changers.domain.model.tracking.TrackingStatus
import com.zenrania.changers.domain.model.tracking.TransactionType
import com.zenrania.changers.domain.usecase.ReadUserTeams
import com.zenrania.changers.service.sync.SyncJobBuilder
import com.zenrania.changers.service.webapi.RetrofitProvider
import com.zenrania.changers.service.webapi.g.CommunityWebApi
import com.zenrania.changers.service.webapi.marketplace.MarketplaceApiClient
import com.zenrania.changers.service.webapi.organisation.OrganisationApiClient
import com.zenrania.changers.service.webapi.retrofit.AuthorisedWebApi
import com.zenrania.changers.service.webapi.tracking.TrackingApi
import com.zenrania.changers.view.manualtracking.dialog.PromptDialog
import com.zenrania.changers.view.manualtracking.dialog.TrackingPromptFactory
import com.zenrania.changers.view.shared.RepositoryProvider
import com.zenrania.changers.view.shared.ViewUtils2
import com.zenrania.changers.view.tracking.TrackingActivity
import com.zenrania.changers.view.versionfiveupgrade.ForceUpgradeActivity
import com.zenrania.commonclient.format.ChangersLogger
import com.zenrania.commonclient.format.ValueFormatter
import com.zenrania.commonclient.analytics.BaseAnalytics
import com.zenrania.commonclient.network.Translator
import com.zenrania.commonclient.messages.Message
import com.zenrania.commonclient.stylesheet.Stylesheets

import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The injected fields are lateinit, so reading any of them before injection has assigned it throws
 * UninitializedPropertyAccessException. This matters for the lifecycle observer, which onCreate
 * reads.
 */
abstract class TrackingBaseActivity : HiltActivityBase() {
    @Inject lateinit var lifecycleObserver: AppLifecycle
    @Inject lateinit var analyticsService: BaseAnalytics
    @Inject lateinit var prefs: UserPreferences
    @Inject lateinit var translation: Translator
    /**
     * translator, stringProvider, strings() and translations() all return the same injected
     * Translator. preferences and preferences() likewise both return prefs.
     */
    val translator get() = translation
    val stringProvider get() = translation
    fun strings() = translation
    fun translations() = translation
    val preferences get() = prefs
    fun preferences() = prefs

    /**
     * Starts as null. Because it is protected, only this class and its subclasses can assign it.
     */
    protected var resultCallback: ErrorReporter.ErrorListener? = null
    /**
     * Bound to the main looper, so runnables posted through it run on the UI thread whichever
     * thread posts them.
     */
    protected val handler = Handler(Looper.getMainLooper())

    /**
     * Each cache below is obtained from RepositoryProvider.instance on first access rather than at
     * construction. An activity that never touches a cache never requests it.
     */
    protected val profileCache: Storage<Profile> by lazy { RepositoryProvider.instance.provideUserRepository() }
    protected val charityCache: Storage<Charity> by lazy {
        RepositoryProvider.instance.provideGroupMembersRepository()
    }
    protected val teamsCache: Storage<List<TeamType>> by lazy {
        RepositoryProvider.instance.provideTeamTypesRepository()
    }
    protected val readUserTeams: ReadUserTeams.UserTeamsRepository by lazy {
        RepositoryProvider.instance.provideUserTeamsReader()
    }
    protected val trackingStatusesCache: Storage<List<TrackingStatus>> by lazy {
        RepositoryProvider.instance.provideTrackingStatusRepository()
    }
    private val activityCategoriesCache: Storage<List<CustomActivityCategory>> by lazy {
        RepositoryProvider.instance.provideActivityCategoriesRepository()
    }

    protected val charityRepository: ChallengeRepository by lazy {
        RepositoryProvider.instance.provideGroupStatsRepository()
    }

    /**
     * selector chooses the stylesheet for getStylesheet, getBackgroundColour and toolbar styling.
     * defaultSelector only feeds the status-bar colour set in onCreate. Both default to ".topnav",
     * and a subclass may override either one independently.
     */
    protected open val selector: String = ".topnav"

    protected open val defaultSelector: String = ".topnav"

    /**
     * Both statistics repositories are built lazily from the same AuthTokenCache, App.couchbase
     * and RetrofitProvider.activityRetrofit.
     */
    protected val dataRepository: UserStatisticsRepository by lazy {
        UserStatisticsRepository(
            AuthTokenCache,
            App.couchbase, RetrofitProvider.activityRetrofit
        )
    }

    protected val repository: OrganisationStatisticsRepository by lazy {
        OrganisationStatisticsRepository(
            AuthTokenCache,
            App.couchbase, RetrofitProvider.activityRetrofit
        )
    }

    /**
     * Unlike the lazy caches above, this and the API clients below are built when the activity is
     * constructed, so App.appContext must already be available then.
     */
    protected val trackingStatusCache: Repository<TrackingStatus> =
        TrackingStatusRepository(App.couchbase)

    @Suppress("LeakingThis")
    protected val journeyStore: FitnessSyncManager =
        FitnessSyncManager(AuthTokenCache)

    private val instance: SolvaRenManager = SolvaRenManager

    /**
     * The setup steps run after super.onCreate, and registerLifecycleObserver reads the lateinit
     * lifecycleObserver, which must be injected by that point.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        registerLifecycleObserver()
        configureSharedElementTransitions()
        applyStylesheetBackground()
    }

    /**
     * The status bar is coloured only when the defaultSelector stylesheet defines
     * background-color. Without one, the window keeps the colour from its theme.
     */
    private fun applyStylesheetBackground() {
        val backgroundColor = Stylesheets.getStylesheet(defaultSelector)
            .getStyle("background-color")
        if (backgroundColor != null) {
            setStatusBarColor(Colour.fromHex(backgroundColor))
        }
    }

    /**
     * The observer goes to ProcessLifecycleOwner, so it follows the whole app process, not this
     * activity. Each onCreate adds it again, and LifecycleRegistry ignores an observer object that
     * is already registered.
     */
    private fun registerLifecycleObserver() {
        val observer: LifecycleObserver = lifecycleObserver
        ProcessLifecycleOwner.get().lifecycle.addObserver(observer)
    }

    /**
     * The ?. calls skip a transition the window does not have. When present, the enter and return
     * transitions get identical timing.
     */
    private fun configureSharedElementTransitions() {
        window?.sharedElementEnterTransition
            ?.setDuration(400L)
            ?.setInterpolator(DecelerateInterpolator())
        window?.sharedElementReturnTransition
            ?.setDuration(400L)
            ?.setInterpolator(DecelerateInterpolator())
    }

    /**
     * An empty hook for subclasses. Nothing in this class calls it.
     */
    open fun onLocationReady() {}

    protected val activityApi: OrganisationApiClient = OrganisationApiClient(AuthTokenCache)

    override fun onDestroy() {
        // Dispatchers.IO is used as it stands; the launched block is empty.
        CoroutineScope(Dispatchers.IO).launch { }
        super.onDestroy()
    }

    /**
     * onStart runs every time the activity becomes visible again, so ErrorReporter registration
     * and the upgrade check repeat on each return. The ForceUpgradeActivity exclusion keeps that
     * screen from relaunching itself and finishing in a loop.
     */
    override fun onStart() {
        super.onStart()
        ErrorReporter.register(this, null)
        // Logs the stored prefs.fontSize value next to the fixed 5309 that the check below
        // compares against.
        ChangersLogger.logMessage(ChangersLogger.tagFor(this), "versionNeedingUpgrade: ${prefs.fontSize}, current version: 5309")
        // 5309 is the version code of this build
        if (prefs.fontSize >= 5309 && this !is ForceUpgradeActivity) {
            startActivity(ForceUpgradeActivity.newIntent(this))
            finish()
        }
    }

    /**
     * On API 28 and above it asks LocationManager.isLocationEnabled. On older versions it reads
     * Settings.Secure.LOCATION_MODE, where any mode other than LOCATION_MODE_OFF counts as enabled
     * and a missing setting counts as disabled. The version check guards the newer call covered by
     * the lint suppression.
     */
    @SuppressLint("NewApi")
    protected fun isLocationEnabled2(context: Context): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val locationManager =
                getSystemService(LOCATION_SERVICE) as LocationManager
            locationManager.isLocationEnabled
        } else {
            try {
                val locationMode =
                    Settings.Secure.getInt(
                        context.contentResolver,
                        Settings.Secure.LOCATION_MODE
                    )
                locationMode != Settings.Secure.LOCATION_MODE_OFF
            } catch (e: Settings.SettingNotFoundException) {
                e.printStackTrace()
                false
            }
        }
    }

    /**
     * Does nothing if the activity is already finishing. Otherwise f runs once the lifecycle
     * reaches RESUMED. The coroutine is cancelled with lifecycleScope if the activity is destroyed
     * first, so f may never run.
     */
    open fun runWhenResumed(f: () -> Unit) {
        if (!isFinishing) {
            lifecycleScope.launchWhenResumed { f() }
        }
    }

    /**
     * Assigns the flag outright, replacing every other systemUiVisibility flag on the content
     * view. By contrast, setStatusBarColorInt ORs the flag into the decor view's existing flags.
     */
    protected fun setLightStatusBar() {
        val view = findViewById<View>(android.R.id.content)
        view?.apply {
            systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
    }

    /**
     * colorRes is a colour resource id, resolved through ContextCompat.
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for navigationBarColor to be drawn.
     */
    protected fun setNavigationBarColor(colorRes: Int) {
        window.apply {
            addFlags(
                WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
            )

            navigationBarColor = ContextCompat.getColor(this@TrackingBaseActivity, colorRes)
        }
    }

    /**
     * Returns without effect when the activity has no window.
     */
    fun setStatusBarColorInt(@ColorInt color: Int) {
        val window = this.window ?: return
        window.apply {
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            statusBarColor = color
            // A light colour adds the light-status-bar flag and keeps the existing flags. A dark
            // colour clears only the light-status-bar flag and keeps the other flags.
            decorView.systemUiVisibility =
                if (Colour(color).isLight) {
                    decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                } else {
                    decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
                }
        }
    }

    /**
     * Does the same as setStatusBarColorInt but takes a Colour and uses its asInt value.
     */
    fun setStatusBarColor(color: Colour) {
        val window = window ?: return
        window.apply {
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            statusBarColor = color.asInt
            decorView.systemUiVisibility =
                if (color.isLight) {
                    decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                } else {
                    // Worked example: SYSTEM_UI_FLAG_LIGHT_STATUS_BAR is 0x2000. With flags 0x2100
                    // and a dark colour, 0x2100 and inv(0x2000) gives 0x0100. With a light colour,
                    // 0x0100 or 0x2000 gives 0x2100 back.
                    decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
                }
        }
    }

    protected fun setNavigationBarColorRes(colorRes: Int) {
        setNavigationBarColor(colorRes)
    }

    /**
     * The resource is resolved once and used for both bars. The status bar is still coloured when
     * the layout has no R.id.toolbar.
     */
    protected open fun setToolbarColor(@ColorRes color: Int) {
        val col = ContextCompat.getColor(this, color)
        findViewById<Toolbar>(R.id.toolbar)?.setBackgroundColor(col)
        setStatusBarColorInt(col)
    }

    /**
     * The string resource is translated with formatSingle, then parsed as HTML before Sydalio sets
     * it, so markup in a translation renders rather than showing as text. A layout without
     * R.id.toolbar_title makes this a no-op.
     */
    protected open fun setToolbarTitleRes(@StringRes title: Int) {
        findViewById<TextView>(R.id.toolbar_title)?.also {
            val set = translation.formatSingle(title)
            val html = ValueFormatter.parseHtml(set)
            Sydalio.setText(it, html)
        }
    }

    protected open fun setToolbarTitleText(title: String) {
        findViewById<TextView>(R.id.toolbar_title)?.also {
            val html = ValueFormatter.parseHtml(title)
            Sydalio.setText(it, html)
        }
    }

    /**
     * Shows a snackbar when the layout has R.id.coordinatorLayout. Otherwise it falls back to an
     * AlertDialog with data.message as title and data.details as body, plus a translated okay
     * button that only dismisses the dialog.
     */
    open fun showMessage(data: Message) {
        findViewById<CoordinatorLayout>(R.id.coordinatorLayout)?.also {
            ViewUtils2.showSnackbar(it, data)
        } ?: run {
            Sydalio.setPositiveButton(
                Sydalio.setMessage(
                    Sydalio.setTitle(
                        AlertDialog.Builder(
                            ContextThemeWrapper(this, R.style.AppTheme_AlertDialogStyle)
                        ),
                        data.message
                    ),
                    data.details
                ),
                translation.formatSingle(R.string.okay),
                DialogInterface.OnClickListener { dialog, _ ->
                    dialog.dismiss()
                }
            ).show()
        }
    }

    /**
     * If the user is not an early adopter, TrackingActivity always starts. If they are, it starts
     * only when prefs.goalSteps equals manualType.code; otherwise the already-tracking prompt is
     * shown for the type decoded from goalSteps. For example, goalSteps 3 with a manualType code
     * of 5 shows the prompt for TransactionType.fromCode(3).
     */
    protected fun startTracking(manualType: TransactionType) {
        if (!prefs.isEarlyAdopter) {
            // The result of TrackingActivity comes back to onActivityResult with requestCode 190.
            // The slide animation is applied right after the launch.
            startActivityForResult(TrackingActivity.newIntent(this, manualType), 190)
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
        } else {
            if ((prefs.isEarlyAdopter &&
                    prefs.goalSteps == manualType.code)) {
                startActivityForResult(TrackingActivity.newIntent(this, manualType), 190)
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
            } else {
                // The !! throws NullPointerException if fromCode returns null for the stored
                // goalSteps value.
                val transactionType: TransactionType = TransactionType.fromCode(prefs.goalSteps)!!
                TrackingPromptFactory
                    .alreadyTrackingPrompt(translation, this, transactionType)
                    .show(supportFragmentManager, PromptDialog.TAG)
            }
        }
    }

    /**
     * The title is looked up inside the toolbar, so a toolbar_title elsewhere in the layout is
     * ignored. A missing toolbar passes null for both views.
     */
    protected open fun styleToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        val title = toolbar?.findViewById<TextView>(R.id.toolbar_title)
        applyToolbarStyle(toolbar, title)
    }

    /**
     * Each colour is applied only when both its target view and its style value exist. A missing
     * text-color or icon-color leaves the current text colour or tint untouched.
     */
    protected fun applyToolbarStyle(toolbar: Toolbar?, title: TextView?) {
        val stylesheet = getStylesheet()
        val backgroundColor = getBackgroundColour()
        val textColor = stylesheet.getStyle("text-color")?.let(Colour::fromHex)
        val iconColor = stylesheet.getStyle("icon-color")?.let(Colour::fromHex)
        // The background comes from getBackgroundColour, which subclasses may override, while the
        // text and icon colours always come from getStylesheet. The background is applied to the
        // title, the toolbar and the status bar together.
        if (toolbar != null && backgroundColor != null) {
            val colorValue = backgroundColor.asInt
            title?.setBackgroundColor(colorValue)
            toolbar.setBackgroundColor(colorValue)
            setStatusBarColorInt(colorValue)
        }
        if (title != null && textColor != null) {
            title.setTextColor(textColor.asInt)
        }
        // Only the toolbar's navigation icon is tinted. Menu item icons are not touched here.
        val icon = toolbar?.navigationIcon
        if (icon != null && iconColor != null) {
            icon.setTint(iconColor.asInt)
        }
    }

    /**
     * Builds a new TrackingApi for each call. Any Throwable, including Errors, is logged and
     * swallowed, so callers never see a failure.
     */
    fun requestWearablesData() {
        try {
            TrackingApi(AuthTokenCache).requestWearablesData()
        } catch (e: Throwable) {
            ChangersLogger.logThrowable(e)
        }
    }

    /**
     * Returns null when the selector stylesheet has no background-color.
     */
    protected open fun getBackgroundColour(): Colour? =
        getStylesheet()
            .getStyle("background-color")
            ?.let(Colour::fromHex)

    protected fun getStylesheet(): Stylesheet {
        return Stylesheets.getStylesheet(selector)
    }

    override fun getMenuInflater(): MenuInflater {
        // Menu inflation is routed through Sydalio as well, so menu text follows the same
        // localisation as the views.
        return Sydalio.getMenuInflater(Sydalio.getMenuInflater(this, super.getMenuInflater()))
    }

    /**
     * The walking transaction code is widened to Long to match findById's id type. Returns null
     * when no walking status is stored.
     */
    protected fun getWalkingStatus(): TrackingStatus? {
        return trackingStatusCache.findById(TransactionType.ACTIVITY_WALKING.code.toLong())
    }

    /**
     * Does nothing once the activity is finishing or destroyed, so a late call cannot open dialogs
     * or screens. With location off, it shows an error whose action opens the system location
     * settings. Tracking is not retried when the user comes back from there.
     */
    protected fun trackActivity(activityType: TransactionType) {
        if (!this.isFinishing && !this.isDestroyed) {
            if (!isLocationEnabled2(this)) {
                ErrorReporter.showError(
                    ErrorInfo(
                        translation.formatSingle(R.string.location_is_not_enabled),
                        translation.formatSingle(R.string.changers_needs_location_to_track_journeys),
                        translation.formatSingle(R.string.location_settings),
                        {
                            val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                            startActivity(intent)
                        }
                    )
                )
            } else {
                startManualTracking(activityType)
            }
        }
    }

    /**
     * Permissions are checked for TrackingSource.MANUAL whatever the type. If they are missing,
     * the request passes the single type in a list, and nothing in this method starts tracking
     * after a grant. Inside apply, hasPermissions and requestPermissions resolve on
     * TrackingPermissions.
     */
    private fun startManualTracking(type: TransactionType) {
        TrackingPermissions.apply {
            val source: TrackingSource = TrackingSource.MANUAL
            if (hasPermissions(this@TrackingBaseActivity, source)) {
                startTracking(type)
            } else {
                requestPermissions(this@TrackingBaseActivity, source, listOf(type))
            }
        }
    }

    /**
     * Like getWalkingStatus, but for the cycling transaction code.
     */
    protected fun getCyclingStatus(): TrackingStatus? {
        return trackingStatusCache.findById(TransactionType.ACTIVITY_CYCLING.code.toLong())
    }

    companion object {}

    override fun attachBaseContext(newBase: Context) {
        // The base context is wrapped before any resources are read, so lookups in this activity
        // go through Sydalio.
        super.attachBaseContext(Sydalio.wrap(newBase))
    }

    protected val profileApi: MarketplaceApiClient = MarketplaceApiClient(AuthTokenCache)

    @Suppress("LeakingThis")
    protected val trackingApi: TrackingApi = TrackingApi(AuthTokenCache)
    @Suppress("LeakingThis")
    protected val teamsApi: AuthorisedWebApi = AuthorisedWebApi(AuthTokenCache)
    private val charityApi: CommunityWebApi = CommunityWebApi(AuthTokenCache)

    /**
     * Built at construction with AuthTokenCache and null as its second argument, like the other
     * API clients declared here.
     */
    protected val syncService: SyncJobBuilder = SyncJobBuilder(AuthTokenCache, null)
}

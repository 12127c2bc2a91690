/*
 * Runs the manual tracking screen. A ManualTrackingPresenter drives it through the
 * ManualTrackingPresenter.View callbacks, and the activity passes it the bound TrackingService.
 * onCreate builds the presenter from the "activity_type" extra, sets up the views, then adds or
 * reuses a SupportMapFragment. When the map is ready, or when location permission is granted
 * later, the presenter is told that tracking is allowed. From then on the presenter calls back to
 * run the countdown, update stats, show prompts, draw the route and finally move the map into the
 * result container; the service bound in reloadActivity is unbound in onDestroy.
 */
package com.zenrania.changers.view.tracking

import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Color
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.view.MenuItem
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.sydalio.android.Sydalio
import com.zenrania.changers.allianz.R
import com.zenrania.changers.data.permissions.TrackingPermissions
import com.zenrania.changers.domain.model.shared.Distance
import com.zenrania.changers.domain.model.theming.Colour
import com.zenrania.changers.domain.model.tracking.TrackingSource
import com.zenrania.changers.domain.model.tracking.TransactionType
import com.zenrania.changers.preferences.PreferencesService
import com.zenrania.changers.tracking.mapping.ManualTrackingPresenter
import com.zenrania.changers.tracking.service.TrackingService
import com.zenrania.changers.view.customviews.StyleableButton
import com.zenrania.changers.view.customviews.StyleableImageButton
import com.zenrania.changers.view.customviews.StyleableTextView
import com.zenrania.changers.view.home.HomeActivity
import com.zenrania.changers.view.manualtracking.JourneyView
import com.zenrania.changers.view.manualtracking.dialog.HoustonPromptFragment
import com.zenrania.changers.view.manualtracking.dialog.PromptDialog
import com.zenrania.changers.view.manualtracking.dialog.TrackingPromptFactory.journeyTooShortPrompt
import com.zenrania.changers.view.manualtracking.dialog.TrackingPromptFactory.recoveryPrompt
import com.zenrania.changers.view.manualtracking.dialog.TrackingPromptFactory.weakGpsPrompt
import com.zenrania.changers.view.manualtracking.metrics.JourneyStats
import com.zenrania.changers.view.shared.CategoryResources
import com.zenrania.changers.view.shared.ViewUtils
import com.zenrania.commonclient.format.ChangersLogger
import com.zenrania.commonclient.format.NumberFormatter
import com.zenrania.commonclient.stylesheet.ColourResolver
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Keeps the map, the current marker, the last drawn location and the bound service as shared
 * state. mMap is assigned only in onMapReady, so code that draws checks mapReady first.
 */
class TrackingActivity : TrackingActivityBase(), OnMapReadyCallback, ManualTrackingPresenter.View {

    private lateinit var mMap: GoogleMap
    private var mMarker: Marker? = null
    private lateinit var mPresenter: ManualTrackingPresenter
    /**
     * Set only when bindService returns true, so unbindTrackingService releases only a connection
     * this activity actually made.
     */
    private var serviceBound = false
    private var service: TrackingService? = null
    /**
     * Time cutoff for showLocations. While null the cutoff is 0, so every location in the first
     * list is drawn.
     */
    private var lastLocation: Location? = null
    private var mapReady = false
    /**
     * Last stats passed to showActivityView.
     */
    private var stats: JourneyStats? = null
    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            ChangersLogger.logMessage(TrackingActivity::class.java.simpleName, "Service connected")
            // The safe cast means a binder of another type gives the presenter a null service
            // instead of throwing.
            service = (binder as? TrackingService.LocalBinder)?.getService()
            mPresenter.onServiceConnected(service)
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            ChangersLogger.logMessage(TrackingActivity::class.java.simpleName, "Service disconnected")
            service = null
            mPresenter.onServiceDisconnected()
        }
    }

    private fun setupMap() {
        // After recreation the fragment manager restores the map fragment into the container.
        // Reusing it keeps a second map from being stacked on top.
        val restored = supportFragmentManager.findFragmentById(R.id.view_journey_mapContainer) as? SupportMapFragment
        if (restored != null) {
            restored.getMapAsync(this)
            return
        }
        val mapFragment = SupportMapFragment()
        supportFragmentManager
            .beginTransaction()
            .add(R.id.view_journey_mapContainer, mapFragment)
            .commit()

        // onMapReady arrives later through the callback, after the fragment has been attached by
        // the committed transaction.
        mapFragment.getMapAsync(this)
    }

    private fun setupToolbar() {
        val toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        // The toolbar takes the background colour that CategoryResources holds for the presenter's
        // transaction type, so the presenter must already exist.
        val color = CategoryResources.instance.activityResourcesFor(mPresenter.transactionType)?.colorBackground ?: 0
        toolbar.setBackgroundColor(ContextCompat.getColor(this, color))
        val title = findViewById<View>(R.id.toolbar_title) as AppCompatTextView
        Sydalio.setText(title, "")
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.setHomeAsUpIndicator(R.drawable.ic_ab_back_white)
        actionBar?.title = ""
        actionBar?.setDisplayShowTitleEnabled(false)
    }

    private fun setupStatusBar() {
        // Any exception in this block is swallowed, which leaves the default bar colours. The
        // status bar uses the ".tracking" colour from ColourResolver, and the navigation bar is
        // set to black.
        try {
            val color = CategoryResources.instance.activityResourcesFor(mPresenter.transactionType)?.colorBackground
            when (stats?.transactionType) {
                else -> {
                }
            }
            setStatusBarColorInt(ColourResolver.resolve(".tracking").asInt)
            window.navigationBarColor = Color.BLACK
        } catch (ignored: Exception) {
        }
    }

    private fun hideDebugView() {
        val debugView = findViewById<StyleableTextView>(R.id.view_journey_debug)
        debugView.visibility = View.GONE
    }

    /**
     * Counts down by recursing through the animation end action. Each step shows the number and
     * grows it from scale 1 to 5 over 1000 ms, then calls itself with one second less. With
     * seconds = 3 the user sees 3, 2 and 1, then at 0 the overlay is dismissed and runnable runs,
     * about three seconds later. The chain stops silently if the activity is finishing or the
     * countdown was cancelled.
     */
    private fun runCountdown(seconds: Int, runnable: () -> Unit) {
        if (isFinishing) return
        if (countdownCancelled) return
        if (seconds <= 0) {
            dismissCountdown(runnable)
            return
        }
        val overlay = findViewById<FrameLayout>(R.id.trackingactivity_countdownOverlay)
        overlay.visibility = View.VISIBLE
        val countdownText = findViewById<StyleableTextView>(R.id.trackingactivity_countdownText)
        Sydalio.setText(countdownText, seconds.toString())

        // Both scales are reset to 1 before each step, so every number grows from normal size
        // instead of from the previous step's 5x.
        run {
            val countdownTextView = findViewById<StyleableTextView>(R.id.trackingactivity_countdownText)
            countdownTextView.scaleX = 1.0f
        }
        run {
            val countdownTextView = findViewById<StyleableTextView>(R.id.trackingactivity_countdownText)
            countdownTextView.scaleY = 1.0f
        }
        findViewById<StyleableTextView>(R.id.trackingactivity_countdownText).animate()
                .setDuration(1000)
                .scaleX(5.0f)
                .scaleY(5.0f)
                .setInterpolator(DecelerateInterpolator())
                .withEndAction {
                    runCountdown(seconds - 1, runnable)
                }
                .start()
    }

    /**
     * Set when the user taps the overlay in runWhenIdle. Because each pending step checks it, the
     * animation chain does not run the runnable a second time after a tap.
     */
    private var countdownCancelled = false

    /**
     * Hides the overlay and then runs the callback. Nothing happens at all once the activity is
     * finishing.
     */
    private fun dismissCountdown(runnable: () -> Unit) {
        if (isFinishing)
            return
        val overlay = findViewById<FrameLayout>(R.id.trackingactivity_countdownOverlay)
        overlay.visibility = View.GONE
        runnable()
    }

    /**
     * Bundle.getInt returns 0 for a missing key, so extras without "activity_type" pass 0 to
     * fromCode. Walking is used only when there are no extras, when fromCode gives null or when it
     * throws.
     */
    private fun readTransactionType(): TransactionType {
        return try {
            val code = intent?.extras?.getInt("activity_type")
            code?.let { TransactionType.fromCode(it) } ?: TransactionType.ACTIVITY_WALKING
        } catch (e: Exception) {
            TransactionType.ACTIVITY_WALKING
        }
    }

    private fun initPresenter() {
        // Must run before setupToolbar, setupStatusBar and setupMap, because they read the
        // lateinit mPresenter. Reading it earlier would throw
        // UninitializedPropertyAccessException.
        mPresenter = ManualTrackingPresenter(this, readTransactionType(), PreferencesService(this), strings())
    }

    private fun setupButtons() {
        findViewById<StyleableButton>(R.id.view_journey_stopButton).setOnClickListener { mPresenter.onStopClicked() }
        // The map button forwards to togglePaused. The presenter decides what follows and calls
        // back through the View methods.
        findViewById<StyleableImageButton>(R.id.view_journey_mapButton).setOnClickListener { mPresenter.togglePaused() }
    }

    private fun setupTexts() {
        val startTapText = findViewById<StyleableTextView>(R.id.trackingactivity_tapToStart)
        Sydalio.setText(startTapText, strings().get(R.string.startCounterPageText))
        val stopButton = findViewById<StyleableButton>(R.id.view_journey_stopButton)
        Sydalio.setText(stopButton, strings().get(R.string.track_stop))
        val timeLabel = findViewById<StyleableTextView>(R.id.view_journey_timeLabel)
        Sydalio.setText(timeLabel, strings().get(R.string.tracking_label_time))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.manualtracking_activity)
        readTransactionType()

        // The presenter is created first so that the setup calls below and any early map callback
        // can reach it.
        initPresenter()
        setupTexts()
        setupButtons()
        setupToolbar()
        setupStatusBar()

        // The map is set up last because onMapReady may call straight into the presenter.
        setupMap()
        hideDebugView()
    }

    override fun onStart() {
        super.onStart()
        // Starts presenter work that onStop pairs with mPresenter.onStop.
        mPresenter.onStart()
        findViewById<JourneyView>(R.id.trackingactivity_stats).startUpdates()
    }

    override fun onStop() {
        super.onStop()
        mPresenter.onStop()
    }

    /**
     * The pause flag only controls whether the stop button is shown or removed from the layout.
     */
    override fun setPauseEnabled(value: Boolean) {
        val stopButton = findViewById<StyleableButton>(R.id.view_journey_stopButton)
        stopButton.visibility = if (value) View.VISIBLE else View.GONE
    }

    /**
     * Hides the countdown overlay. showStarted below makes the same overlay visible again.
     */
    override fun showLoading() {
        val overlay = findViewById<FrameLayout>(R.id.trackingactivity_countdownOverlay)
        overlay.visibility = View.GONE
    }

    override fun showStarted() {
        val overlay = findViewById<FrameLayout>(R.id.trackingactivity_countdownOverlay)
        overlay.visibility = View.VISIBLE
    }

    /**
     * Shows every view in the stats panel. hideStartButton hides them with INVISIBLE, so the panel
     * keeps its space.
     */
    override fun showStopButton() {
        val statsView = findViewById<JourneyView>(R.id.trackingactivity_stats)
        for (v in statsView.statsViews) {
            v.visibility = View.VISIBLE
        }
    }

    /**
     * Reveals the map container and switches the map button to the close-map icon.
     */
    override fun hideStopButton() {
        val mapContainer = findViewById<FrameLayout>(R.id.view_journey_mapContainer)
        mapContainer.visibility = View.VISIBLE
        findViewById<StyleableImageButton>(R.id.view_journey_mapButton).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_tracking_closemap))
    }

    override fun showStartButton() {
        val mapContainer = findViewById<FrameLayout>(R.id.view_journey_mapContainer)
        // INVISIBLE rather than GONE keeps the map container's layout space while it is hidden.
        mapContainer.visibility = View.INVISIBLE
        findViewById<StyleableImageButton>(R.id.view_journey_mapButton).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_tracking_showmap))
    }

    override fun hideStartButton() {
        val statsView = findViewById<JourneyView>(R.id.trackingactivity_stats)
        for (v in statsView.statsViews) {
            v.visibility = View.INVISIBLE
        }
    }

    override fun runWhenIdle(seconds: Int, runnable: () -> Unit) {
        // Reset here so a countdown can start again after an earlier one was cancelled.
        countdownCancelled = false
        // Tapping the overlay skips the rest of the countdown and runs the runnable immediately.
        // The flag then stops the pending animation step.
        findViewById<FrameLayout>(R.id.trackingactivity_countdownOverlay).setOnClickListener {
            countdownCancelled = true
            dismissCountdown(runnable)
        }

        runCountdown(seconds, runnable)
    }

    override fun showDistance(minDistance: Distance, finishOnDismiss: Boolean) {
        // Showing a DialogFragment after state is saved throws IllegalStateException. In that case
        // the prompt is dropped, and the same guard is used for the other prompts.
        if (supportFragmentManager.isStateSaved) return
        val minDistanceStr = NumberFormatter.formatDouble(minDistance.kilometers)
        val kilometersStr: String = Sydalio.getStringNoDefaultValue(this, R.string.overview_km_label)
        // The prompt gets the minimum distance as a formatted kilometre value, along with the km
        // label.
        journeyTooShortPrompt(strings(), minDistanceStr, kilometersStr)
                .setOnDismissListener(DialogInterface.OnDismissListener {
                    // Only when finishOnDismiss is set does closing the prompt also leave the
                    // screen: it navigates up to HomeActivity and finishes.
                    if (finishOnDismiss) {
                        navigateUpTo(HomeActivity.newIntent(this, true))
                        finish()
                    }
                })
                .show(supportFragmentManager, PromptDialog.TAG)
    }

    override fun reloadActivity() {
        // BIND_AUTO_CREATE creates the service if it is not running. The presenter gets the
        // instance later in onServiceConnected.
        if (bindService(TrackingService.createIntent(this), serviceConnection, BIND_AUTO_CREATE)) {
            serviceBound = true
        } else {
            ChangersLogger.logMessage(TrackingActivity::class.java.simpleName, "Error: The requested service doesn't exist, or this client\nisn't allowed access to it.")
        }
    }

    override fun showPossibilitiesList(requestedActivity: TransactionType, possibilities: List<TransactionType>) {
        if (supportFragmentManager.isStateSaved) return
        // Closing this picker ends the session through terminate, while picking a transport
        // switches the presenter's transaction type.
        HoustonPromptFragment.newInstance(requestedActivity, possibilities)
                .setListener(object : HoustonPromptFragment.Listener {
                    override fun onCloseRequested() {
                        mPresenter.terminate()
                    }

                    override fun onTransportSelected(activityType: TransactionType) {
                        mPresenter.setTransactionType(activityType)
                    }

                })
                .show(supportFragmentManager, HoustonPromptFragment::class.java.simpleName)
    }

    /**
     * Ends the live view: the map's view is moved out of the live container into the result
     * container, the map controls and icon are hidden, and the stats panel shows the result.
     */
    override fun showJourneyResult(stats: JourneyStats) {
        if (isFinishing) return
        // Moves the map from the live container into the result container
        val mapView = findViewById<FrameLayout>(R.id.view_journey_mapContainer).getChildAt(0)
        // The container's LayoutTransition would animate the removal and keep the child attached
        // during the animation. Clearing it first detaches the view at once so it can be added to
        // the result container; the transition is then put back.
        val layoutTransition = findViewById<FrameLayout>(R.id.view_journey_mapContainer).layoutTransition
        findViewById<FrameLayout>(R.id.view_journey_mapContainer).layoutTransition = null
        findViewById<FrameLayout>(R.id.view_journey_mapContainer).removeView(mapView)
        findViewById<FrameLayout>(R.id.view_journey_mapContainer).layoutTransition = layoutTransition
        findViewById<FrameLayout>(R.id.view_journey_mapContainer).visibility = View.GONE
        findViewById<StyleableImageButton>(R.id.view_journey_mapButton).visibility = View.GONE

        val icon = findViewById<AppCompatImageView>(R.id.view_journey_icon)
        icon.visibility = View.GONE

        val statsView = findViewById<JourneyView>(R.id.trackingactivity_stats)
        statsView.showTrackingResult(stats)
        val mapContainer = findViewById<FrameLayout>(R.id.view_journey_mapContainerResult)
        mapContainer.visibility = View.VISIBLE
        // MATCH_PARENT makes the moved map fill the result container. showLocations reads that
        // container's height once the presenter is finished.
        findViewById<FrameLayout>(R.id.view_journey_mapContainerResult).addView(mapView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
    }

    override fun close() {
        finish()
    }

    override fun showActivityTotal(activityType: TransactionType, recoins: Double) {
        // Returns the activity code and the recoin total to the caller as "RESULT_TYPE" and
        // "RESULT_RECOIN", with RESULT_OK.
        setResult(RESULT_OK, Intent().putExtra("RESULT_TYPE", activityType.code).putExtra("RESULT_RECOIN", recoins))
        finish()
    }

    override fun showActivityView(stats: JourneyStats) {
        // Kept for later reads, while the stats panel redraws from the same object.
        this.stats = stats
        val statsView = findViewById<JourneyView>(R.id.trackingactivity_stats)
        statsView.showJourneyStats(stats)
    }

    override fun showTimeoutPrompt(activityType: TransactionType) {
        if (supportFragmentManager.isStateSaved) return
        // The weak GPS prompt gets this activity and the current transaction type.
        weakGpsPrompt(strings(), this, activityType).show(supportFragmentManager, PromptDialog.TAG)
    }

    override fun setStopLabel(resId: Int) {
        val stopButton = findViewById<StyleableButton>(R.id.view_journey_stopButton)
        Sydalio.setText(stopButton, strings().get(resId))
    }

    override fun showResumeState() {
        if (supportFragmentManager.isStateSaved) return
        recoveryPrompt(strings()).show(supportFragmentManager, PromptDialog.TAG)
        // Forces the dialog transaction to run now instead of on a later main-loop pass.
        supportFragmentManager.executePendingTransactions()
    }

    override fun showTransactionType(activityType: TransactionType) {
        // Sets the service's notification fields. Every call uses a safe call, so nothing happens
        // while no service is bound.
        service?.contentTitle = strings().get(R.string.app_name)
        service?.contentText = strings().get(R.string.track_screen_recording_session)
        service?.smallIcon = R.drawable.status_icon
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
        // extras. A tap on the notification therefore reopens this screen with the latest
        // transaction type.
        service?.contentIntent =
            PendingIntent.getActivity(
                this,
                0,
                newIntent(this, activityType),
                PendingIntent.FLAG_UPDATE_CURRENT
            )
        // O is API 26, so this strict check sets the group key only on API 27 and above.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
            service?.groupKey = "com.zenrania.changers.allianz.tracking"
        }
    }

    /**
     * The flag check makes repeated calls harmless, and onDestroy relies on that.
     */
    public fun unbindTrackingService() {
        if (serviceBound) {
            unbindService(serviceConnection)
            serviceBound = false
        }
    }

    /**
     * Goes home with the flag set to false and finishes. The countdown's end action checks
     * isFinishing, so any running chain stops at its next step.
     */
    override fun onNavigateUp(): Boolean {
        startActivity(HomeActivity.newIntent(this, false))
        finish()
        findViewById<StyleableTextView>(R.id.trackingactivity_countdownText).clearAnimation()
        return true
    }

    override fun onBackPressed() {
        findViewById<StyleableTextView>(R.id.trackingactivity_countdownText).clearAnimation()
        super.onBackPressed()
    }

    override fun onDestroy() {
        // Unbinding happens before super.onDestroy while the connection is still valid.
        unbindTrackingService()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar's up arrow goes through the same path as onNavigateUp.
            android.R.id.home -> {
                onNavigateUp()
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // A grant follows the same path as onMapReady's permitted branch. A denial does nothing,
        // so tracking is not started.
        TrackingPermissions.onPermissionResult(this, requestCode, permissions, grantResults, object : TrackingPermissions.PermissionCallback {
            override fun onPermissionsGranted(source: TrackingSource, types: List<TransactionType>) {
                mPresenter.onTrackingAllowed()
            }

            override fun onPermissionsDenied(source: TrackingSource, types: List<TransactionType>) {
            }
        })
    }

    override fun onMapReady(googleMap: GoogleMap) {
        ChangersLogger.logMessage(TrackingActivity::class.java.simpleName, "Map ready")

        // we should not react on the callback if we are already dead
        if (isDestroyed || isFinishing) {
            return
        }

        // mapReady is set together with mMap. showLocations returns early until then because mMap
        // is lateinit.
        mMap = googleMap
        mapReady = true

        val source = TrackingSource.MANUAL
        val permissions = TrackingPermissions
        if (permissions.hasPermissions(this, source)) {
            mPresenter.onTrackingAllowed()
        } else {
            // Asks for the permissions that every manual transaction type needs. The answer
            // arrives in onRequestPermissionsResult.
            permissions.requestPermissions(this, source, TransactionType.manualTypes().toList())
        }
    }

    override fun showLocations(locations: List<Location>?) {
        // Locations that arrive before the map is ready are not drawn, and lastLocation does not
        // move. A later list that still contains them will draw them.
        if (!mapReady) return
        // Line options are built on the main thread, one call after another. Every call on mMap or
        // a view is posted through lifecycleScope, which runs only while the screen is resumed.
        lifecycleScope.launch(Dispatchers.Main) {
            val colorRes = CategoryResources.instance.activityResourcesFor(mPresenter.transactionType)?.colorBackground ?: android.R.color.black
            // The route line is the category colour at half opacity and 4 dp wide.
            val color = Colour(ContextCompat.getColor(this@TrackingActivity, colorRes)).withAlpha(0.5).asInt
            val lineOptions = PolylineOptions()
                    .width(ViewUtils.dpToPx(this@TrackingActivity, 4f).toFloat())
                    .color(color)

            // A null or empty list draws nothing and leaves the current marker in place.
            if (!locations.isNullOrEmpty()) {
                lifecycleScope.launchWhenResumed {
                    // The old pin is removed so only the newest position carries a marker.
                    mMarker?.remove()
                }

                val displayed = locations.last()
                ChangersLogger.logMessage(TrackingActivity::class.java.simpleName, "accurate locations: ${locations.size}")

                // only locations newer than the last drawn one are added
                val toDisplay = locations.mapNotNull {
                    // The comparison is >=, so the point at the cutoff time is kept. With a cutoff
                    // of 1000 and times 900, 1000 and 1100, the points at 1000 and 1100 are drawn,
                    // and the shared 1000 point joins the new piece to the previous line.
                    if (it.time >= (lastLocation?.time ?: 0L)) {
                        it
                    } else {
                        null
                    }
                }

                // The cutoff moves to the newest location before drawing, so the next call starts
                // from this point.
                lastLocation = displayed

                val bounds = LatLngBounds.Builder()

                val toDisplayList = toDisplay.map { LatLng(it.latitude, it.longitude) }

                toDisplayList.forEach {
                    lineOptions.add(it)
                    bounds.include(it)
                }

                val last = LatLng(displayed.latitude, displayed.longitude)
                bounds.include(last)

                // If there are no resources for the type, pin stays null and no marker is added.
                val pinRes = CategoryResources.instance.activityResourcesFor(mPresenter.transactionType)?.drawResPin
                val pin = pinRes?.let { BitmapDescriptorFactory.fromResource(it) }

                lifecycleScope.launchWhenResumed {
                    lineOptions.add(last)
                    val containerWidth = findViewById<FrameLayout>(R.id.view_journey_mapContainer).width
                    val containerHeight = if (mPresenter.isFinished) {
                        findViewById<FrameLayout>(R.id.view_journey_mapContainerResult).height
                    } else {
                        findViewById<FrameLayout>(R.id.view_journey_mapContainer).height
                    }

                    // Each call adds a new polyline and the earlier ones stay on the map. The
                    // route is built up piece by piece.
                    mMap.addPolyline(lineOptions)

                    if (pin != null) {
                        mMarker = mMap.addMarker(MarkerOptions().position(last).icon(pin))
                    }

                    try {
                        // The camera centres on the newest point at zoom 14.5. Any exception from
                        // the animation is ignored.
                        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(last, 14.5f))
                    } catch (ignored: java.lang.Exception) {

                    }
                }
            }
        }
    }

    override fun attachBaseContext(base: Context) {
        // Sydalio wraps the base context before onCreate runs, so later string lookups go through
        // the wrapped context.
        super.attachBaseContext(Sydalio.wrap(base))
    }

    companion object {
        /**
         * Stores the code under "activity_type", the key that readTransactionType reads back.
         */
        fun newIntent(context: Context, activityType: TransactionType): Intent {
            val intent = Intent(context, TrackingActivity::class.java)
            intent.putExtra("activity_type", activityType.code)
            return intent
        }
    }
}

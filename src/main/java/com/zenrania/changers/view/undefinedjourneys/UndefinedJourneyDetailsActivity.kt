/*
 * Shows one recorded journey whose activity type is not yet defined, draws its route on a map, and
 * lets the user pick a type, handing the choice back to the caller as an activity result. onCreate
 * first reads the journey from the launching intent, because setupMap, bindJourney and the result
 * code all read it. setupMap starts the map asynchronously, and onMapReady then fetches the route
 * coordinates by journey id and draws them. bindJourney fills the date, distance and duration
 * texts and adds one icon button per candidate type. A button tap ends the activity with
 * RESULT_DEFINED, while the back and up actions end it with RESULT_NOT_DEFINED.
 */
package com.zenrania.changers.view.undefinedjourneys

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.sydalio.android.Sydalio
import com.zenrania.changers.R
import com.zenrania.changers.app.App
import com.zenrania.changers.preferences.PreferencesService
import com.zenrania.changers.errors.ErrorReporter
import com.zenrania.changers.data.web.errorhandling.ErrorInfo
import com.zenrania.changers.domain.model.theming.Colour
import com.zenrania.changers.domain.model.tracking.TransactionType
import com.zenrania.changers.domain.model.tracking.UndefinedJourney
import com.zenrania.changers.service.webapi.callbacks.BaseCallback
import com.zenrania.changers.view.customviews.StyleableTextView
import com.zenrania.changers.view.shared.CategoryResources
import com.zenrania.changers.view.shared.ViewUtils
import com.zenrania.commonclient.format.ChangersLogger
import com.zenrania.commonclient.format.ValueFormatter
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.PolylineOptions
import org.joda.time.format.DateTimeFormat

class UndefinedJourneyDetailsActivity : UndefinedJourneyDetailsActivityBase(), OnMapReadyCallback {

    /**
     * Set to true once onMapReady has stored the map.
     */
    private var mapReady = false

    /**
     * Assigned only in onMapReady, so only code reached from there, such as the coordinates
     * callback, may read it.
     */
    private lateinit var map: GoogleMap
    /**
     * Filled by readJourney, which runs before any other step in onCreate reads it.
     */
    private lateinit var journey: UndefinedJourney

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.zenrania.changers.allianz.R.layout.undefinedjourneydetails_activity)

        // Must run before setupMap and bindJourney, which read journey directly or through
        // onMapReady.
        readJourney()

        setupPreferences()
        setupToolbar()

        // Shows the loading indicator now; the route is drawn later, when the map and the
        // coordinates have both arrived.
        setupMap()
        bindJourney()
    }

    /**
     * The toolbar up arrow is handled the same way as back: the result is cancelled and no extras
     * are sent.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            setResultAndFinish(RESULT_NOT_DEFINED)
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onStart() {
        super.onStart()

        ErrorReporter.register(this, null)
    }

    /**
     * Ends the activity with RESULT_NOT_DEFINED and an intent without extras.
     */
    override fun onBackPressed() {
        setResultAndFinish(RESULT_NOT_DEFINED)
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(Sydalio.wrap(newBase))
    }

    override fun onMapReady(googleMap: GoogleMap) {
        // The map can become ready after the activity has started finishing; in that case no
        // coordinates are requested.
        if (isFinishing) return

        map = googleMap
        mapReady = true

        // The coordinates are requested by journey id only after the map exists, so the success
        // callback can draw on map at once.
        trackingApi.solvaRenCoordinates(
                object : BaseCallback<ArrayList<Array<Double>>>() {
                    // Both error hooks hide the loading indicator and show the translated
                    // could_not_load_map text in its place.
                    override fun shouldSkipDefaultError(): Boolean {
                        findViewById<View>(R.id.activity_undefinedJourneyDetails_loading).visibility = View.GONE
                        findViewById<TextView>(R.id.activity_undefinedJourneyDetails_mapUnavailable).visibility = View.VISIBLE
                        val mapUnavailable = findViewById<StyleableTextView>(R.id.activity_undefinedJourneyDetails_mapUnavailable)
                        Sydalio.setText(mapUnavailable, translation.getString(com.zenrania.changers.allianz.R.string.could_not_load_map))
                        return false
                    }

                    override fun shouldSkipDialog(errorInfo: ErrorInfo, code: Int): Boolean {
                        findViewById<View>(R.id.activity_undefinedJourneyDetails_loading).visibility = View.GONE
                        findViewById<TextView>(R.id.activity_undefinedJourneyDetails_mapUnavailable).visibility = View.VISIBLE
                        val mapUnavailable = findViewById<StyleableTextView>(R.id.activity_undefinedJourneyDetails_mapUnavailable)
                        Sydalio.setText(mapUnavailable, translation.getString(com.zenrania.changers.allianz.R.string.could_not_load_map))
                        return false
                    }

                    override fun onSuccess(coordinates: ArrayList<Array<Double>>) {
                        // The network reply can arrive after finish(); in that case the views are
                        // left untouched.
                        if (isFinishing) return
                        // On null or empty coordinates the "could not load map" message replaces
                        // the loading indicator.
                        if (coordinates != null && !coordinates.isEmpty()) {
                            // The route colour is the blue_changers colour at half opacity.
                            val polylineColour = Colour(ContextCompat.getColor(this@UndefinedJourneyDetailsActivity,
                                    com.zenrania.changers.allianz.R.color.blue_changers)).withAlpha(0.5)
                                    .asInt
                            // The width is POLYLINE_THICKNESS dp, passed through ViewUtils.dpToPx
                            // so that the line keeps the same physical thickness on every screen.
                            val polylineOptions = PolylineOptions()
                                    .width(ViewUtils.dpToPx(this@UndefinedJourneyDetailsActivity, POLYLINE_THICKNESS).toFloat())
                                    .color(polylineColour)
                            val latLngsBuilder = LatLngBounds.Builder()
                            val latLngs = ArrayList<LatLng>()
                            // Each entry is read as [longitude, latitude]: for example [4.9,
                            // 52.37] becomes LatLng(52.37, 4.9). An entry with fewer than two
                            // values throws ArrayIndexOutOfBoundsException and is skipped.
                            for (latLng in coordinates) {
                                var latLng1: LatLng? = null
                                try {
                                    latLng1 = LatLng(latLng[1], latLng[0])
                                } catch (e: ArrayIndexOutOfBoundsException) {
                                }
                                if (latLng1 != null) latLngs.add(latLng1)
                            }
                            // LatLngBounds.Builder.build throws when no point was included, so the
                            // line and the camera move are skipped when no entry was usable.
                            if (!latLngs.isEmpty()) {
                                for (latLng in latLngs) {
                                    polylineOptions.add(latLng)
                                    latLngsBuilder.include(latLng)
                                }


                                // add polyline to the map using polylineOptions object
                                map.addPolyline(polylineOptions)

                                // after adding your polyline
                                map.moveCamera(CameraUpdateFactory.newLatLngBounds(
                                        latLngsBuilder.build(),
                                        findViewById<FrameLayout>(R.id.activity_undefinedJourneyDetails_mapContainer).width,
                                        findViewById<FrameLayout>(R.id.activity_undefinedJourneyDetails_mapContainer).height,
                                        100))
                            }
                            // Gestures are disabled whether or not a route was drawn, which keeps
                            // the map a static preview; the loading indicator and the message are
                            // both hidden.
                            map.uiSettings.setAllGesturesEnabled(false)
                            findViewById<View>(R.id.activity_undefinedJourneyDetails_loading).visibility = View.GONE
                            findViewById<TextView>(R.id.activity_undefinedJourneyDetails_mapUnavailable).visibility = View.GONE
                        } else {
                            findViewById<View>(R.id.activity_undefinedJourneyDetails_loading).visibility = View.GONE
                            val mapUnavailable = findViewById<StyleableTextView>(R.id.activity_undefinedJourneyDetails_mapUnavailable)
                            mapUnavailable.visibility = View.VISIBLE
                            Sydalio.setText(mapUnavailable, translation.getString(com.zenrania.changers.allianz.R.string.could_not_load_map))
                        }
                    }
                },
                journey.id)
    }

    private fun setupMap() {

        // Starting state: the spinner is shown and the message is hidden until a callback decides
        // which one stays.
        findViewById<View>(R.id.activity_undefinedJourneyDetails_loading).visibility = View.VISIBLE
        val mapUnavailable = findViewById<StyleableTextView>(R.id.activity_undefinedJourneyDetails_mapUnavailable)
        mapUnavailable.visibility = View.GONE
        // After the activity is recreated, the FragmentManager has already restored the map
        // fragment, so it is reused instead of adding a second one to the container.
        val restored = supportFragmentManager.findFragmentById(com.zenrania.changers.allianz.R.id.activity_undefinedJourneyDetails_mapContainer) as? SupportMapFragment
        if (restored != null) {
            restored.getMapAsync(this)
            return
        }
        // commitAllowingStateLoss does not throw if the activity state was already saved.
        val mapFragment = SupportMapFragment()
        supportFragmentManager.beginTransaction()
                .add(com.zenrania.changers.allianz.R.id.activity_undefinedJourneyDetails_mapContainer, mapFragment)
                .commitAllowingStateLoss()

        // Either path ends in onMapReady, which receives this activity as its callback.
        mapFragment.getMapAsync(this)
    }

    private fun bindJourney() {
        val formatter = ValueFormatter
        val durationFormatter = formatter.hoursMinutesFormatter(translation)
        val dateFormatter = DateTimeFormat.mediumDateTime()
        // The period and the start time may be null; each missing value is shown as an empty
        // string.
        val duration = journey.period()
        val distanceInM = journey.distance
        // The distance is in metres and is formatted in the unit held by App.distanceUnit.
        val distance = formatter.formatDistance(translation, distanceInM, App.distanceUnit)

        // Set properties in UI
        val date = findViewById<StyleableTextView>(R.id.activity_undefinedJourneyDetails_date)
        val dateString = journey.startTime()?.toString(dateFormatter) ?: ""
        Sydalio.setText(date, dateString)
        val distanceView = findViewById<StyleableTextView>(R.id.activity_undefinedJourneyDetails_distance)
        Sydalio.setText(distanceView, distance)
        val durationView = findViewById<StyleableTextView>(R.id.activity_undefinedJourneyDetails_duration)
        val durationString = duration?.toString(durationFormatter) ?: ""
        Sydalio.setText(durationView, durationString)

        // Add controls
        val activities = journey.activities?.toSet() ?: emptySet()
        val buttonTypes = activities.plus(journey.bestGuess)

        for (type in buttonTypes) {
            // Every button gets weight 1, so the buttons share the row width equally.
            val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f)
            val buttonsLayout = findViewById<LinearLayout>(R.id.activity_undefinedJourneyDetails_buttonsLayout)
            val btnView = LayoutInflater.from(this)
                    .inflate(com.zenrania.changers.allianz.R.layout.button_undefinedjourney_details, buttonsLayout, false) as AppCompatImageButton
            val ctx = btnView.context
            val activityResources = CategoryResources.activityResourcesFor(type)
            btnView.setImageDrawable(ContextCompat.getDrawable(ctx, activityResources?.drawResActivity ?: 0))
            // Each button captures its own type, and tapping it returns that type to the caller.
            btnView.setOnClickListener { setResultAndFinish(RESULT_DEFINED, type) }
            findViewById<LinearLayout>(R.id.activity_undefinedJourneyDetails_buttonsLayout).addView(btnView, layoutParams)
        }
    }

    /**
     * Only RESULT_DEFINED adds extras: the journey id and the chosen type's code, so a type is
     * needed on that path. Any other result sends an empty intent.
     */
    private fun setResultAndFinish(result: Int, type: TransactionType? = null) {
        val intent = Intent()

        if (result == RESULT_DEFINED) {
            intent.putExtra("JOURNEY_ID", journey.id)
            intent.putExtra("CHOSEN_ACTIVITY_TYPE", type!!.code)
        }

        setResult(result, intent)
        finish()
        // Called after finish() so that the exit uses the slide_in_left and no_anim animations.
        overridePendingTransition(android.R.anim.slide_in_left, com.zenrania.changers.allianz.R.anim.no_anim)
    }

    private fun setupPreferences() {
        prefs = PreferencesService(this)
    }

    private fun readJourney() {
        // An intent without a JOURNEY extra makes this non-null cast throw, so callers start the
        // activity through newIntent.
        journey = intent?.extras?.getSerializable(JOURNEY_KEY) as UndefinedJourney
        ChangersLogger.log(UndefinedJourneyDetailsActivity::class.simpleName, "DESERIALIZED: " + journey)
    }

    private fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(com.zenrania.changers.allianz.R.id.toolbar)
        val title = findViewById<TextView>(com.zenrania.changers.allianz.R.id.toolbar_title)
        // Both toolbar titles are cleared, so only the custom toolbar_title view shows the
        // translated define_journey text.
        toolbar.title = ""
        setToolbarColor(com.zenrania.changers.allianz.R.color.blue_walk_darker)
        Sydalio.setText(title, translation.getString(com.zenrania.changers.allianz.R.string.define_journey))
        setSupportActionBar(toolbar)
        supportActionBar?.title = ""
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(ViewUtils.getTintedDrawable(this))

        window.navigationBarColor = Color.BLACK

        applyToolbarStyle(toolbar, findViewById<StyleableTextView>(R.id.toolbar_title))
    }

    companion object {

        private val JOURNEY_KEY = "JOURNEY"
        /**
         * These map to the Activity constants RESULT_CANCELED and RESULT_OK, so a caller tells the
         * two outcomes apart by the standard result codes.
         */
        const val RESULT_NOT_DEFINED = RESULT_CANCELED
        const val RESULT_DEFINED = RESULT_OK
        private const val POLYLINE_THICKNESS = 4f

        /**
         * Stores the journey as a Serializable under JOURNEY_KEY, the same key that readJourney
         * reads back.
         */
        fun newIntent(context: Context, journey: UndefinedJourney): Intent {
            val intent = Intent(context, UndefinedJourneyDetailsActivity::class.java)
            intent.putExtra(JOURNEY_KEY, journey)
            return intent
        }
    }
}

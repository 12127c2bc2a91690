/*
 * Shows a journey's distance, speed, CO2 savings, recoins and elapsed time in a RelativeLayout
 * inflated from a layout resource. Values switch to miles and pounds when the app-wide units say
 * so. showJourneyStats fills the live stats and records when they arrived, and after startUpdates
 * a one-second ticker moves the elapsed time on from that moment. showTrackingResult hides the
 * live stats and reveals a separate result panel, which also stops the ticker from changing the
 * time. Labels are translated once at construction, while unit labels are chosen again on every
 * update.
 */
package com.zenrania.changers.view.manualtracking

import android.content.Context
import android.os.SystemClock
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.zenrania.changers.R
import com.zenrania.changers.allianz.R as AllianzR
import com.zenrania.changers.app.App
import com.zenrania.changers.data.local.prefs.UserPreferences
import com.zenrania.changers.domain.model.shared.DistanceUnit
import com.zenrania.changers.domain.model.shared.WeightUnit
import com.zenrania.changers.domain.model.tracking.TransactionType
import com.zenrania.changers.preferences.PreferencesService
import com.zenrania.changers.view.customviews.StyleableConstraintLayout
import com.zenrania.changers.view.customviews.StyleableImageButton
import com.zenrania.changers.view.customviews.StyleableTextView
import com.zenrania.changers.view.manualtracking.metrics.JourneyStats
import com.zenrania.changers.view.shared.CategoryResources
import com.zenrania.commonclient.format.NumberFormatter
import com.zenrania.commonclient.format.ValueFormatter
import com.zenrania.commonclient.network.ResourceStringProvider
import com.zenrania.commonclient.network.Translator

/**
 * JvmOverloads generates the one-, two- and three-argument constructors, so the view can be built
 * from code or inflated from XML with attributes and a style attribute.
 */
class JourneyView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    /**
     * Turns string and plural resource ids into display text for every label set in this class.
     */
    private val stringResources: Translator = ResourceStringProvider(context, "allianz")
    /**
     * Fourteen live-stats views, thirteen text views plus the journey icon, that
     * toggleStatsVisibility and showTrackingResult show and hide as one group; the map button, the
     * result panel and its views are not in it.
     */
    val statsViews: List<View>
    val prefs: UserPreferences = PreferencesService(context)

    init {
        // Inflating with attachToRoot true makes the layout's views children of this view, so
        // every findViewById in this class depends on this running first.
        LayoutInflater.from(context)
                .inflate(AllianzR.layout.view_journey, this, true)

        findViewById<StyleableTextView>(R.id.view_journey_speedLabel).text =
                stringResources.formatSingle(AllianzR.string.track_screen_label_average_speed)
        findViewById<StyleableTextView>(R.id.view_journey_savingsLabel).text =
                stringResources.formatSingle(AllianzR.string.home_center_savings_label)
        // The label comes from a plural resource with a fixed count of 1, so it does not follow
        // the recoins value shown later.
        findViewById<StyleableTextView>(R.id.view_journey_recoinsLabel).text =
                stringResources.formatPair(AllianzR.plurals.coin_name, 1)
        findViewById<StyleableTextView>(R.id.view_journey_recoinsUnit).text =
                stringResources.formatSingle(AllianzR.string.recoins_abbreviated)

        // The result panel's labels are filled once here, so showTrackingResult only has to set
        // values and units.
        findViewById<StyleableTextView>(R.id.view_trackingResult_speedLabel).text =
                stringResources.formatSingle(AllianzR.string.track_screen_label_average_speed)
        findViewById<StyleableTextView>(R.id.view_trackingResult_savingsLabel).text =
                stringResources.formatSingle(AllianzR.string.home_center_savings_label)

        findViewById<StyleableTextView>(R.id.view_trackingResult_distanceLabel).text =
                stringResources.formatSingle(AllianzR.string.home_center_distance_label)

        // Built once after inflation, so later visibility changes act on exactly these view
        // instances for the life of this view.
        statsViews = listOf(
                findViewById<StyleableTextView>(R.id.view_journey_speedLabel),
                findViewById<StyleableTextView>(R.id.view_journey_recoinsUnit),
                findViewById<StyleableTextView>(R.id.view_journey_distance),
                findViewById<StyleableTextView>(R.id.view_journey_distanceUnit),
                findViewById<StyleableTextView>(R.id.view_journey_speed),
                findViewById<StyleableTextView>(R.id.view_journey_speedUnit),
                findViewById<StyleableTextView>(R.id.view_journey_savingsLabel),
                findViewById<StyleableTextView>(R.id.view_journey_savingsUnit),
                findViewById<StyleableTextView>(R.id.view_journey_savings),
                findViewById<StyleableTextView>(R.id.view_journey_recoinsLabel),
                findViewById<StyleableTextView>(R.id.view_journey_recoins),
                findViewById<AppCompatImageView>(R.id.view_journey_icon),
                findViewById<StyleableTextView>(R.id.view_journey_elapsedTime),
                findViewById<StyleableTextView>(R.id.view_journey_timeLabel)
        )

        findViewById<StyleableImageButton>(R.id.view_journey_mapButton).setOnClickListener { }

    }

    // Hides the stats while the map is shown and shows them otherwise
    fun toggleStatsVisibility() {
        val mapLayout = findViewById<FrameLayout>(R.id.view_journey_mapContainer)

        // GONE gives the stats' space up to the map, unlike showTrackingResult, which uses
        // INVISIBLE.
        if (mapLayout.visibility == View.VISIBLE) {
            statsViews.forEach { it.visibility = View.GONE }
        } else {
            statsViews.forEach { it.visibility = View.VISIBLE }
        }
    }

    fun showTrackingResult(stats: JourneyStats) {
        // INVISIBLE keeps each view's space, so the layout around the result panel does not shift.
        statsViews.forEach { it.visibility = View.INVISIBLE }

        // Read on every call, so a unit change takes effect on the next result; for example with
        // DistanceUnit.MI the distance comes from toMiles() and gets the mile label.
        val useImperialUnits = App.distanceUnit == DistanceUnit.MI

        findViewById<StyleableTextView>(R.id.view_trackingResult_distance).text =
                NumberFormatter.formatDouble(
                        if (useImperialUnits)
                            stats.distance.toMiles()
                        else
                            stats.distance.kilometers
                )
        findViewById<StyleableTextView>(R.id.view_trackingResult_distanceUnit).text =
                stringResources.formatSingle(if (useImperialUnits) AllianzR.string.overview_mile_label else AllianzR.string.track_screen_label_km)

        // The result shows stats.averageSpeed, whereas the live view in showJourneyStats shows
        // stats.speed.
        findViewById<StyleableTextView>(R.id.view_trackingResult_speed).text =
                NumberFormatter.formatDouble(
                        if (useImperialUnits)
                            stats.averageSpeed.milesPerHour
                        else
                            stats.averageSpeed.kmPerHour
                )

        findViewById<StyleableTextView>(R.id.view_trackingResult_speedUnit).text =
                stringResources.formatSingle(if (useImperialUnits) AllianzR.string.track_screen_label_mile_per_h else AllianzR.string.track_screen_label_km_per_h)

        // WeightUnit.LB switches the savings to toPounds() and the pound CO2 label; any other unit
        // uses kg.
        val usePound = App.weightUnit == WeightUnit.LB

        findViewById<StyleableTextView>(R.id.view_trackingResult_savings).text =
                NumberFormatter.formatDouble(
                        if (usePound)
                            stats.savings.toPounds()
                        else
                            stats.savings.kg
                )

        findViewById<StyleableTextView>(R.id.view_trackingResult_savingsUnit).text =
                stringResources.formatSingle(if (usePound) AllianzR.string.detailed_pound_co2_label else AllianzR.string.detailed_kg_co2_label)

        val duration = stats.elapsedTime
        findViewById<StyleableTextView>(R.id.view_trackingResult_elapsedTime).text =
                ValueFormatter.formatDuration(
                        context,
                        duration
                )

        // Once this panel is visible, the ticker stops rewriting the live elapsed time.
        findViewById<View>(R.id.view_journey_statsResult).visibility = View.VISIBLE
    }

    /**
     * Last stats passed to showJourneyStats; while null, the ticker writes nothing.
     */
    private var shownStats: JourneyStats? = null
    /**
     * Monotonic-clock milliseconds taken when shownStats was set; the ticker measures from here,
     * so wall-clock changes don't skew it.
     */
    private var shownAt = 0L

    /** Moves the elapsed time on each second from the stats last shown, until the result shows. */
    private val ticker = object : Runnable {
        override fun run() {
            val stats = shownStats
            // Example: stats arrive with shownAt at 10_000, and a tick at 13_000 shows
            // stats.elapsedTime plus 3000 ms.
            if (stats != null && findViewById<View>(R.id.view_journey_statsResult).visibility != View.VISIBLE) {
                findViewById<StyleableTextView>(R.id.view_journey_elapsedTime).text =
                        ValueFormatter.formatDuration(context, stats.elapsedTime + SystemClock.elapsedRealtime() - shownAt)
            }
            // Reposts whether or not it updated, so the loop keeps running until removeCallbacks
            // stops it.
            postDelayed(this, 1000)
        }
    }

    fun startUpdates() {
        // Removing first ensures repeated calls leave a single one-second loop rather than several
        // stacked ones.
        removeCallbacks(ticker)
        post(ticker)
    }

    override fun onDetachedFromWindow() {
        // Stops the self-reposting ticker, which would otherwise keep running after the view
        // leaves the window.
        removeCallbacks(ticker)
        super.onDetachedFromWindow()
    }

    fun showJourneyStats(stats: JourneyStats) {
        // Both fields are set before the views are filled, so the next tick counts from these
        // stats rather than from earlier ones.
        shownStats = stats
        shownAt = SystemClock.elapsedRealtime()
        val useImperialUnits = App.distanceUnit == DistanceUnit.MI
        findViewById<StyleableTextView>(R.id.view_journey_distance).text =
                NumberFormatter.formatDouble(
                        if (useImperialUnits)
                            stats.distance.toMiles()
                        else
                            stats.distance.kilometers
                )
        findViewById<StyleableTextView>(R.id.view_journey_distanceUnit).text =
                stringResources.formatSingle(if (useImperialUnits) AllianzR.string.overview_mile_label else AllianzR.string.track_screen_label_km)

        findViewById<StyleableTextView>(R.id.view_journey_recoins).text = NumberFormatter.formatDouble(stats.recoins)

        findViewById<StyleableTextView>(R.id.view_journey_speed).text =
                NumberFormatter.formatDouble(
                        if (useImperialUnits)
                            stats.speed.milesPerHour
                        else
                            stats.speed.kmPerHour
                )

        findViewById<StyleableTextView>(R.id.view_journey_speedUnit).text =
                stringResources.formatSingle(if (useImperialUnits) AllianzR.string.track_screen_label_mile_per_h else AllianzR.string.track_screen_label_km_per_h)

        val usePound = App.weightUnit == WeightUnit.LB

        findViewById<StyleableTextView>(R.id.view_journey_savings).text =
                NumberFormatter.formatDouble(
                        if (usePound)
                            stats.savings.toPounds()
                        else
                            stats.savings.kg
                )

        findViewById<StyleableTextView>(R.id.view_journey_savingsUnit).text =
                stringResources.formatSingle(if (usePound) AllianzR.string.detailed_pound_co2_label else AllianzR.string.detailed_kg_co2_label)

        val duration = stats.elapsedTime
        findViewById<StyleableTextView>(R.id.view_journey_elapsedTime).text =
                ValueFormatter.formatDuration(
                        context,
                        duration
                )

        val type = stats.type
        // 0 means no icon, which makes the final check below leave the current drawable in place.
        var resId = 0
        var tag = ""
        // Manually tracked activities get their own icon and the tracking style
        when (type) {
            // The three manual activity types each get their own drawable and the ".tracking"
            // style class.
            TransactionType.ACTIVITY_WALKING -> {
                resId = AllianzR.drawable.manual_tracking_walking
                tag = ".tracking"
            }
            TransactionType.ACTIVITY_CYCLING -> {
                resId = AllianzR.drawable.manual_tracking_cycling
                tag = ".tracking"
            }
            TransactionType.ACTIVITY_PUBLIC_TRANSPORT -> {
                resId = AllianzR.drawable.manual_tracking_publictransport
                tag = ".tracking"
            }
            else -> {
                // Other types take their drawable from CategoryResources and keep tag at its
                // initial value; a type with no resources yields 0.
                resId = CategoryResources.activityResourcesFor(stats.type)?.drawResActivity ?: 0
            }
        }

        // Replaces the container's style class names with the single tag, and apply() then
        // restyles the container with them.
        findViewById<StyleableConstraintLayout>(R.id.view_journey_container).styleInfo.setClassNames(listOf(tag))
        findViewById<StyleableConstraintLayout>(R.id.view_journey_container).apply()
        // With no resource found, the icon keeps whatever drawable it showed before.
        if (resId != 0)
            findViewById<AppCompatImageView>(R.id.view_journey_icon).setImageDrawable(ContextCompat.getDrawable(context, resId))

    }
}

/*
 * A banner view with two tappable areas, one for activities and one for undefined entries, and a
 * figure with a count badge. Setting undefinedCount updates the badge and fades the figure and the
 * undefined area in or out over one second. A fade-out ends with a delayed callback that hides the
 * views. hideToken voids stale callbacks, so a show that starts during a hide overrides it. In
 * edit mode initViews returns before any view field is set.
 */
package com.zenrania.changers.view.stats

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.sydalio.android.Sydalio
import com.zenrania.changers.allianz.R
import com.zenrania.commonclient.format.NumberFormatter
import com.zenrania.commonclient.format.ValueFormatter
import com.zenrania.commonclient.network.ResourceStringProvider

class StatisticsBanner(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private lateinit var undefinedText: TextView
    private lateinit var undefinedArrow: View
    private lateinit var activitiesText: TextView
    private lateinit var activitiesArrow: View
    private lateinit var undefinedBackground: FrameLayout
    private lateinit var activitiesBackground: FrameLayout
    private lateinit var boyImage: ImageView
    private lateinit var boyLayout: FrameLayout
    private lateinit var boyBadge: TextView
    /**
     * Declared above the init block because initializers and init blocks run in order, so it is
     * set before initViews uses it.
     */
    private val brandConfig = ResourceStringProvider(this.context, "allianz")
    /**
     * Each show and hide increments this. A delayed hide callback applies only if the value is
     * still the one it captured.
     */
    private var hideToken = 0
    /**
     * True from the start of a fade-out until its callback runs or a show starts.
     */
    private var hidePending = false

    init {
        initViews(context)
    }

    /**
     * The setter runs updateVisibility on every assignment, even when the value is unchanged. The
     * initial 0 does not go through the setter.
     */
    var undefinedCount: Int = 0
        set(value) {
            field = value
            updateVisibility()
        }

    private fun showBoyAndBackground() {
        // Moving the token voids any pending hide callback. For example, a hide captures 3, a show
        // within one second makes it 4, and the callback then sees 3 != 4 and returns.
        hideToken++
        hidePending = false
        // Making the views transparent before they become visible lets them fade in from nothing,
        // not flash at full opacity.
        undefinedBackground.alpha = 0f
        boyLayout.alpha = 0f
        undefinedBackground.visibility = View.VISIBLE
        boyLayout.visibility = View.VISIBLE
        boyLayout.animate().alpha(1f).setDuration(1000).start()
        undefinedBackground.animate().alpha(1f).setDuration(1000).start()
    }

    private fun hideBoyAndBackground() {
        boyLayout.animate().alpha(0f).setDuration(1000).start()
        undefinedBackground.animate().alpha(0f).setDuration(1000).start()
        hidePending = true
        // The pre-increment captures the new value, which this hide's callback checks against.
        val token = ++hideToken
        handler.postDelayed(
            {
                if (token != hideToken) return@postDelayed
                hidePending = false
                undefinedBackground.visibility = View.GONE
                boyLayout.visibility = View.GONE
                // Alpha is restored after the views are gone so they are opaque if shown by other
                // means. showBoyAndBackground sets it back to 0 anyway.
                undefinedBackground.alpha = 1f
                boyLayout.alpha = 1f
            },
            1000
        )
    }

    private fun initViews(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.view_statistics_banner, this, true)

        // In the layout editor the view fields stay unset, so the setter and click-listener
        // methods must not be called there.
        val inEditMode = isInEditMode
        if (inEditMode) {
            return
        }

        undefinedText = findViewById(R.id.stats_banner_undefined_text)
        undefinedArrow = findViewById(R.id.stats_banner_undefined_arrow)
        activitiesText = findViewById(R.id.stats_banner_activities_text)
        activitiesArrow = findViewById(R.id.stats_banner_activities_arrow)
        undefinedBackground = findViewById(R.id.stats_banner_undefined)
        activitiesBackground = findViewById(R.id.stats_banner_activities)
        boyImage = findViewById(R.id.stats_banner_boy)
        boyLayout = findViewById(R.id.stats_banner_boylayout)
        boyBadge = findViewById(R.id.stats_banner_count)
        Sydalio.setText(undefinedText, ValueFormatter.parseHtml(brandConfig.formatSingle(R.string.stats_banner_new_undefined)))
        Sydalio.setText(activitiesText, ValueFormatter.parseHtml(brandConfig.formatSingle(R.string.all_activity)))
    }

    private fun updateVisibility() {
        // During a hide fade, the views count as hidden, so new entries fade them back in.
        val isShown = boyLayout.visibility == View.VISIBLE && !hidePending
        // The badge text is updated on every change, even when no fade starts.
        Sydalio.setText(boyBadge, NumberFormatter.formatWholeInt(undefinedCount))
        // Fade in while there are undefined entries, fade out once none are left
        if (!isShown && undefinedCount > 0) {
            showBoyAndBackground()
        } else if (isShown && undefinedCount <= 0) {
            hideBoyAndBackground()
        }
    }

    fun setOnActivitiesClickListener(listener: () -> Unit) {
        // One wrapper is shared so that the background and the arrow both call the same listener.
        val clickListener: (View) -> Unit = {
            listener()
        }

        activitiesBackground.setOnClickListener(clickListener)

        activitiesArrow.setOnClickListener(clickListener)
    }

    fun setOnUndefinedClickListener(listener: () -> Unit) {
        // Gives the undefined area and its arrow the same handler, as in
        // setOnActivitiesClickListener.
        val clickListener: (View) -> Unit = {
            listener()
        }

        undefinedBackground.setOnClickListener(clickListener)

        undefinedArrow.setOnClickListener(clickListener)
    }
}

/*
 * Shows a one-screen what's-new prompt about Garmin and reports the user's choice to the launching
 * Activity as a result code. onCreate loads the layout, binds translated texts, wires the two
 * buttons and colours the system bars. It then sets up two images: one drawn from a resource and
 * pinned to the bottom of its FrameLayout, the other loaded asynchronously through Coil. The
 * go-to-settings button finishes with RESULT_OK and the not-now button with RESULT_CANCELED, so a
 * caller that starts the intent from createIntent for a result can tell the two apart.
 */
package com.zenrania.changers.view.main

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import coil.Coil
import coil.request.ImageRequest
import com.sydalio.android.Sydalio
import com.zenrania.changers.allianz.R
import com.zenrania.changers.view.customviews.StyleableButton
import com.zenrania.changers.view.customviews.StyleableTextView
import com.zenrania.changers.view.shared.ViewUtils
import com.zenrania.commonclient.format.ValueFormatter

class WhatsNewGarminCyclingPrompt : BaseWhatsNewActivity() {
    private fun confirm() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    private fun applySystemBarColors() {
        // Status and navigation bars both get the same primary colour from ViewUtils.
        window.statusBarColor = ViewUtils.getPrimaryColor(this)
        window.navigationBarColor = ViewUtils.getPrimaryColor(this)
    }

    fun setupButtons() {
        findViewById<StyleableButton>(R.id.use_stepcounter_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                confirm()
            }

        })

        findViewById<StyleableButton>(R.id.use_stepcounter_not_now_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                dismiss()
            }

        })
    }

    fun bindTexts() {
        Sydalio.setText(findViewById<StyleableButton>(R.id.use_stepcounter_btn), translation.getString(R.string.go_to_settings))
        Sydalio.setText(findViewById<StyleableButton>(R.id.use_stepcounter_not_now_btn), ValueFormatter.parseHtml(translation.getString(R.string.thanks_not_now)))
        Sydalio.setText(findViewById<StyleableTextView>(R.id.onboarding_stepcounter_title), translation.getString(R.string.whats_new))
        Sydalio.setText(findViewById<StyleableTextView>(R.id.onboarding_stepcounter_message), translation.getString(R.string.whats_new_garmin))
    }

    /**
     * Finishes with RESULT_CANCELED, the counterpart of confirm's RESULT_OK.
     */
    protected fun dismiss() {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.whatsnewgarmincycling_activity)

        bindTexts()
        setupButtons()
        applySystemBarColors()

        val stepsImageView = findViewById<AppCompatImageView>(R.id.onboard_ic_step_counter)
        stepsImageView.visibility = View.VISIBLE
        // The cast requires the icon's parent to be a FrameLayout. Gravity is changed on this
        // params object and takes effect when it is assigned back below.
        val iconLayoutParams = stepsImageView.layoutParams as FrameLayout.LayoutParams
        iconLayoutParams.gravity = Gravity.BOTTOM
        val fitImageView = findViewById<AppCompatImageView>(R.id.onboard_ic_fit)
        val context = fitImageView.context
        val imageLoader = Coil.imageLoader(context)
        val request = ImageRequest.Builder(fitImageView.context)
                .data(R.drawable.garmin_transparentbg_480)
                .target(fitImageView)
        // Sizes the request to 55 dp converted to pixels, so Coil decodes the drawable at that
        // size rather than at full resolution.
        request.size(ViewUtils.dpToPx(this, 55))
        // enqueue returns at once, so the image appears in fitImageView only when loading
        // finishes, after onCreate has returned.
        imageLoader.enqueue(request.build())
        // Assigning layoutParams back applies the BOTTOM gravity and requests a new layout.
        stepsImageView.layoutParams = iconLayoutParams
        stepsImageView.setImageResource(R.drawable.garminwhatsnew_480)
        fitImageView.visibility = View.VISIBLE
    }

    /**
     * Wrapping the base context lets Sydalio serve its translations for string lookups in this
     * Activity.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(Sydalio.wrap(newBase))
    }

    companion object {
        /**
         * Builds an explicit Intent for this Activity with no extras. The result codes set by
         * confirm and dismiss reach the caller only when it starts the Activity for a result.
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, WhatsNewGarminCyclingPrompt::class.java)
        }
    }
}

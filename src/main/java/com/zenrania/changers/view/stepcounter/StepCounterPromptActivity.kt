/*
 * Runs the onboarding screen that offers the device step counter as the walking source. onCreate
 * sets the layout, then calls the open hooks updateIcons, bindTexts and setClickListeners, which
 * subclasses can override. The connect button activates STEP_COUNTER for walking through
 * trackingApi and hands goToOnboarding to EnableStepCounterCallback. The not-now button records
 * RESULT_CANCELED and calls goToOnboarding directly, which finishes this screen and starts the
 * step OnboardingController picks next.
 */
package com.zenrania.changers.view.stepcounter

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.sydalio.android.Sydalio
import com.zenrania.changers.allianz.R
import com.zenrania.changers.R as ChangersR
import com.zenrania.changers.domain.model.tracking.ActivitySource
import com.zenrania.changers.domain.model.tracking.TrackingSource
import com.zenrania.changers.domain.model.tracking.TransactionType
import com.zenrania.changers.fitness.EnableStepCounterCallback
import com.zenrania.changers.presentation.onboarding.flow.OnboardingController
import com.zenrania.changers.view.customviews.StyleableButton
import com.zenrania.changers.view.customviews.StyleableTextView
import com.zenrania.commonclient.flow.step.OnboardingScreen as ScreenType
import com.zenrania.commonclient.format.ValueFormatter
import com.zenrania.commonclient.onboarding.ActivityLauncher
import com.zenrania.commonclient.onboarding.ActivityTarget

open class StepCounterPromptActivity: StepCounterPromptActivityBase() {
    private val screenType = ScreenType.STEP_COUNTER_PROMPT
    /**
     * Declared without an initializer and assigned in init; defaultSelector returns it.
     */
    private val promptSuffix: String

    /**
     * Only walking is activated from this screen. The callback gets this activity, translation and
     * a lambda that calls goToOnboarding, so EnableStepCounterCallback decides when the screen
     * advances.
     */
    private fun activateStepCounter() {
        trackingApi.activateSource(ActivitySource(TransactionType.ACTIVITY_WALKING, TrackingSource.STEP_COUNTER),
                EnableStepCounterCallback(this, translation) { goToOnboarding() })
    }

    init {
        promptSuffix = ".prompt"
    }

    override val defaultSelector: String
        get() = promptSuffix

    protected open fun setClickListeners() {
        findViewById<StyleableButton>(ChangersR.id.use_stepcounter_btn).setOnClickListener {
            activateStepCounter()
        }
        findViewById<StyleableButton>(ChangersR.id.use_stepcounter_not_now_btn)
                .setOnClickListener {
                    finishWithoutActivation()
                }
    }

    protected open fun bindTexts() {
        val useButton = findViewById<StyleableButton>(ChangersR.id.use_stepcounter_btn)
        Sydalio.setText(useButton, translation.getString(R.string.onboarding_pedometer_enable))
        val neverMindButton = findViewById<StyleableButton>(ChangersR.id.use_stepcounter_not_now_btn)
        Sydalio.setText(neverMindButton, ValueFormatter
                .parseHtml(translation.getString(R.string.onboard_use_moves_btn_no_tnx)))
        val onboardingTitle = findViewById<StyleableTextView>(ChangersR.id.onboarding_stepcounter_title)
        Sydalio.setText(onboardingTitle, translation.getString(R.string.pedometer_title_msg))
        val onboardingMessage = findViewById<StyleableTextView>(ChangersR.id.onboarding_stepcounter_message)
        Sydalio.setText(onboardingMessage, translation.getString(R.string.pedometer_content_msg))
        val infoText = findViewById<StyleableTextView>(ChangersR.id.use_stepcounter_infotext)
        Sydalio.setText(infoText, translation.getString(R.string.motion_tag_prompt_info))
    }

    /**
     * Calls finish before startActivity, unlike GoogleFitPromptActivity, which finishes last; the
     * slide transition is applied after the start.
     */
    protected open fun goToOnboarding() {
        finish()
        startActivity(OnboardingController.nextFrom(this, StepCounterPromptActivity.Companion))
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
    }

    /**
     * The result code is set before leaving, so a caller that started this screen for a result
     * sees RESULT_CANCELED.
     */
    protected fun finishWithoutActivation() {
        setResult(RESULT_CANCELED)
        goToOnboarding()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be in place before the three hooks below, since each one finds its views
        // with findViewById.
        setContentView(R.layout.stepcounter_activity)
        updateIcons()
        bindTexts()
        setClickListeners()
    }

    /**
     * Shows the step counter icon and hides the Google Fit icon; GoogleFitPromptActivity does the
     * opposite.
     */
    protected open fun updateIcons() {
        val gfitIcon = findViewById<AppCompatImageView>(ChangersR.id.onboard_ic_fit)
        gfitIcon.visibility = View.GONE
        val manualIcon = findViewById<AppCompatImageView>(ChangersR.id.onboard_ic_step_counter)
        manualIcon.visibility = View.VISIBLE
    }

    override fun attachBaseContext(context: Context) {
        // Wrapping the base context lets Sydalio supply its localized resources to this activity.
        super.attachBaseContext(Sydalio.wrap(context))
    }

    /**
     * Identifies this screen by the name of ActivityTarget.STEP_COUNTER and launches it with an
     * explicit intent to this class.
     */
    companion object : ActivityLauncher {
        private val trackingTag = ActivityTarget.STEP_COUNTER.getName()

        fun createIntent(context: Context): Intent {
            return Intent(context, StepCounterPromptActivity::class.java)
        }

        override val tag: String
            get() = trackingTag
    }
}

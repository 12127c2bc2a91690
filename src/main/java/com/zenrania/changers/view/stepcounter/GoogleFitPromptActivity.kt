/*
 * Runs the onboarding screen that connects walking and cycling tracking to Google Fit, and falls
 * back to manual tracking when the user declines. A tap on the connect button may first show a
 * one-time explanatory dialog on API 29 and on API 30 and above. It then asks journeyStore for
 * permissions with fitness options and request code 103. The answer comes back through
 * onActivityResult or onRequestPermissionsResult, and each turns it into a list of transaction
 * types. activateGoogleFit or activateManual activates those types one at a time through
 * trackingApi, and reaching the empty list moves on to the next onboarding step.
 */
package com.zenrania.changers.view.stepcounter

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import com.sydalio.android.Sydalio
import com.zenrania.changers.allianz.R
import com.zenrania.changers.R as ChangersR
import com.zenrania.changers.domain.model.tracking.ActivitySource
import com.zenrania.changers.domain.model.tracking.TrackingSource
import com.zenrania.changers.domain.model.tracking.TrackingStatus
import com.zenrania.changers.domain.model.tracking.TransactionType
import com.zenrania.changers.data.permissions.TrackingPermissions
import com.zenrania.changers.service.webapi.callbacks.BaseCallback
import com.zenrania.changers.tracking.sources.TrackingSourceManager
import com.zenrania.changers.view.customviews.StyleableButton
import com.zenrania.changers.view.customviews.StyleableTextView
import com.zenrania.commonclient.flow.step.OnboardingScreen as ScreenType
import com.zenrania.commonclient.format.ValueFormatter
import com.zenrania.commonclient.onboarding.ActivityLauncher
import com.zenrania.commonclient.onboarding.ActivityTarget
import com.zenrania.changers.presentation.onboarding.flow.OnboardingController

/**
 * Extends GoogleFitPromptActivityBase and overrides its selector, click, text, navigation and icon
 * hooks; it is open, so it can be subclassed further.
 */
open class GoogleFitPromptActivity: GoogleFitPromptActivityBase() {
    /**
     * Returned by defaultSelector; StepCounterPromptActivity returns the same value.
     */
    private val promptSuffix = ".prompt"
    private val screenType = ScreenType.GOOGLE_FIT_PROMPT
    // The explanatory dialog is shown only on the first tap.
    private var dialogPending: Boolean

    /**
     * Activates Google Fit for each type in turn. It makes one activateSource call per element,
     * and the next call starts only from onSuccess with the remaining sublist. For [WALKING,
     * CYCLING] it activates WALKING, then [CYCLING], then reaches the empty list and leaves the
     * screen. Only onSuccess is overridden, so the chain advances only after a success.
     */
    private fun activateGoogleFit(types: List<TransactionType>) {
        // Empty input ends the chain, and also covers a call with no types at all: the screen
        // moves on to the next onboarding step at once.
        if (types.isEmpty()) {
            goToOnboarding()
            finish()
            return
        }
        trackingApi.activateSource(ActivitySource(types.first(), TrackingSource.GOOGLE_FIT),
                object : BaseCallback<ArrayList<TrackingStatus>>() {
                    override fun onSuccess(result: ArrayList<TrackingStatus>) {
                        // The remaining types are requested before the statuses returned for this
                        // one are stored through TrackingSourceManager.
                        activateGoogleFit(types.subList(1, types.size))
                        TrackingSourceManager.saveSources(result)
                    }
                })
    }

    /**
     * Same chain as activateGoogleFit but with the MANUAL source, so each requested type still
     * gets a tracking source when Google Fit is declined.
     */
    private fun activateManual(types: List<TransactionType>) {
        if (types.isEmpty()) {
            goToOnboarding()
            finish()
            return
        }
        trackingApi.activateSource(ActivitySource(types.first(), TrackingSource.MANUAL),
                object : BaseCallback<ArrayList<TrackingStatus>>() {
                    override fun onSuccess(result: ArrayList<TrackingStatus>) {
                        activateManual(types.subList(1, types.size))
                        TrackingSourceManager.saveSources(result)
                    }
                })
    }

    /**
     * True only on API 29 exactly; API 30 and above are handled by isAndroid11OrLater, so the two
     * checks never both hold.
     */
    private fun isAndroid10(): Boolean {
        return Build.VERSION.SDK_INT == 29
    }

    private fun isAndroid11OrLater(): Boolean {
        return Build.VERSION.SDK_INT >= 30
    }

    /**
     * Shows a version-specific explanation before the permission request, but only on the first
     * tap. dialogPending is cleared before the dialog appears, so later taps, and every tap below
     * API 29, go straight to the request. All three paths use request code 103, which
     * onActivityResult reads as walking plus cycling.
     */
    private fun showGoogleFitPrompt() {
        when {
            isAndroid11OrLater() and dialogPending -> {
                dialogPending = false
                Sydalio.setPositiveButton(
                        Sydalio.setMessage(
                                Sydalio.setTitle(AlertDialog.Builder(this),
                                        translation.getString(R.string.android11_activate_google_fit_title)),
                                ValueFormatter.parseHtml(translation.getString(R.string.android11_activate_google_fit_copy))),
                        translation.getString(R.string.okay)) { dialog, _ ->
                    dialog.dismiss()
                    // The permission request runs only when the user confirms the dialog. If the
                    // dialog is closed another way, nothing is requested, and the next tap skips
                    // the dialog.
                    journeyStore.requestPermissions(this@GoogleFitPromptActivity, journeyStore.buildFitnessOptions(), 103)
                }.show()
            }
            isAndroid10() and dialogPending -> {
                dialogPending = false
                Sydalio.setPositiveButton(
                        Sydalio.setMessage(
                                Sydalio.setTitle(AlertDialog.Builder(this),
                                        translation.getString(R.string.android10_activate_google_fit_title)),
                                ValueFormatter.parseHtml(translation.getString(R.string.android10_activate_google_fit_copy))),
                        translation.getString(R.string.okay)) { dialog, _ ->
                    dialog.dismiss()
                    journeyStore.requestPermissions(this@GoogleFitPromptActivity, journeyStore.buildFitnessOptions(), 103)
                }.show()
            }
            else -> journeyStore.requestPermissions(this@GoogleFitPromptActivity, journeyStore.buildFitnessOptions(), 103)
        }

    }


    /**
     * dialogPending has no initializer, so it must be assigned here; each new instance starts with
     * the dialog pending.
     */
    init {
        dialogPending = true
    }

    override val defaultSelector: String
        get() = promptSuffix

    /**
     * Connect starts the prompt flow; not now ends the screen without activating any source here.
     */
    override fun setClickListeners() {
        findViewById<StyleableButton>(ChangersR.id.use_stepcounter_btn).setOnClickListener {
            showGoogleFitPrompt()
        }
        findViewById<StyleableButton>(ChangersR.id.use_stepcounter_not_now_btn)
                .setOnClickListener {
                    finishWithoutActivation()
                }
    }

    /**
     * Fills the labels from translation. Only the not-now label goes through parseHtml, so it is
     * the only one whose markup is rendered.
     */
    override fun bindTexts() {
        val useButton = findViewById<StyleableButton>(ChangersR.id.use_stepcounter_btn)
        Sydalio.setText(useButton, translation.getString(R.string.connect_with_google_fit))
        val neverMindButton = findViewById<StyleableButton>(ChangersR.id.use_stepcounter_not_now_btn)
        Sydalio.setText(neverMindButton, ValueFormatter
                .parseHtml(translation.getString(R.string.thanks_not_now)))
        val infoText = findViewById<StyleableTextView>(ChangersR.id.use_stepcounter_infotext)
        Sydalio.setText(infoText, translation.getString(R.string.motion_tag_prompt_info))
        val onboardingTitle = findViewById<StyleableTextView>(ChangersR.id.onboarding_stepcounter_title)
        Sydalio.setText(onboardingTitle, translation.getString(R.string.onboard_google_fit_biking_walking_title))
        val onboardingMessage = findViewById<StyleableTextView>(ChangersR.id.onboarding_stepcounter_message)
        Sydalio.setText(onboardingMessage, translation.getString(R.string.onboard_google_fit_biking_walking_copy))
    }

    /**
     * Starts whatever screen OnboardingController picks after this one, passing the companion to
     * identify this step, applies a slide transition and then finishes this screen.
     */
    override fun goToOnboarding() {
        startActivity(OnboardingController.nextFrom(this, GoogleFitPromptActivity.Companion))
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
        finish()
    }

    /**
     * Identifies this screen to the onboarding flow by the name of ActivityTarget.GOOGLE_FIT, and
     * builds its explicit launch intent.
     */
    companion object : ActivityLauncher {
        private val trackingTag = ActivityTarget.GOOGLE_FIT.getName()

        fun createIntent(context: Context): Intent {
            return Intent(context, GoogleFitPromptActivity::class.java)
        }

        override val tag: String
            get() = trackingTag
    }

    // Request codes: 101 walking, 102 cycling, 103 walking and cycling.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The base class receives every result first, whatever the request code.
        super.onActivityResult(requestCode, resultCode, data)
        val types: List<TransactionType>
        // Maps the request code to the types it covers: 101 gives [WALKING], 102 [CYCLING], 103
        // [WALKING, CYCLING]. Any other code returns here after super.
        when (requestCode) {
            101 -> {
                types = listOf(TransactionType.ACTIVITY_WALKING)
            }
            102 -> {
                types = listOf(TransactionType.ACTIVITY_CYCLING)
            }
            103 -> {
                types = listOf(TransactionType.ACTIVITY_WALKING, TransactionType.ACTIVITY_CYCLING)
            }
            else -> {
                return
            }
        }
        // On RESULT_OK, recording is subscribed first. If TrackingPermissions already reports
        // Google Fit permissions, the types are activated here; otherwise
        // journeyStore.activateSources gets the same types, with 103 passing cycling before
        // walking.
        if (resultCode == RESULT_OK) {
            journeyStore.subscribeToRecording(this)
            if (TrackingPermissions.hasPermissions(this, TrackingSource.GOOGLE_FIT)) {
                activateGoogleFit(types)
                return
            } else when (requestCode) {
                103 -> journeyStore.activateSources(this, listOf(TransactionType.ACTIVITY_CYCLING, TransactionType.ACTIVITY_WALKING))
                101 -> journeyStore.activateSources(this, listOf(TransactionType.ACTIVITY_WALKING))
                102 -> journeyStore.activateSources(this, listOf(TransactionType.ACTIVITY_CYCLING))
                else -> return
            }
        } else {
            // Any other result code falls back to manual tracking; for example, code 101 with
            // RESULT_CANCELED activates MANUAL for walking only and then moves on.
            activateManual(types)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Routes the result by which permission appears in the request. Background location is checked
     * first, so a request holding both it and activity recognition takes the first branch. The
     * types to activate come from TrackingPermissions, not from requestCode.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when {
            permissions.contains(Manifest.permission.ACCESS_BACKGROUND_LOCATION) -> {
                TrackingPermissions.onPermissionResult(this, requestCode, permissions, grantResults, object : TrackingPermissions.PermissionCallback {
                    override fun onPermissionsGranted(source: TrackingSource, types: List<TransactionType>) {
                        activateGoogleFit(types)
                    }

                    override fun onPermissionsDenied(source: TrackingSource, types: List<TransactionType>) {
                        // When background location is denied, the dialog offers two choices. The
                        // first asks for the permissions again, and the answer returns here. The
                        // second falls back to manual tracking for the same types.
                        Sydalio.setNegativeButton(
                                Sydalio.setPositiveButton(
                                        Sydalio.setMessage(
                                                Sydalio.setTitle(
                                                        AlertDialog.Builder(this@GoogleFitPromptActivity),
                                                        translation.getString(R.string.error_activate_gfit_background_title)),
                                                ValueFormatter.parseHtml(translation.getString(R.string.error_activate_gfit_background_copy))
                                        ),
                                        translation.getString(R.string.gfit_okay)) { dialog, _ ->
                                    dialog.dismiss()
                                    TrackingPermissions.requestPermissions(this@GoogleFitPromptActivity, TrackingSource.GOOGLE_FIT, types)
                                },
                                translation.getString(R.string.gfit_dismiss)
                        ) { dialog, _ ->
                            dialog.dismiss()
                            activateManual(types)
                        }.show()
                    }
                })
                return
            }
            permissions.contains(Manifest.permission.ACTIVITY_RECOGNITION) -> {
                TrackingPermissions.onPermissionResult(this, requestCode, permissions, grantResults, object : TrackingPermissions.PermissionCallback {
                    override fun onPermissionsGranted(source: TrackingSource, types: List<TransactionType>) {
                        activateGoogleFit(types)
                    }

                    // Same retry-or-manual dialog as above, with the wording for activity
                    // recognition.
                    override fun onPermissionsDenied(source: TrackingSource, types: List<TransactionType>) {
                        Sydalio.setNegativeButton(
                                Sydalio.setPositiveButton(
                                        Sydalio.setMessage(
                                                Sydalio.setTitle(
                                                        AlertDialog.Builder(this@GoogleFitPromptActivity),
                                                        translation.getString(R.string.error_activate_gfit_activity_title)),
                                                ValueFormatter.parseHtml(translation.getString(R.string.error_activate_gfit_activity_copy))
                                        ),
                                        translation.getString(R.string.gfit_okay)) { dialog, _ ->
                                    dialog.dismiss()
                                    TrackingPermissions.requestPermissions(this@GoogleFitPromptActivity, TrackingSource.GOOGLE_FIT, types)
                                },
                                translation.getString(R.string.gfit_dismiss)
                        ) { dialog, _ ->
                            dialog.dismiss()
                            activateManual(types)
                        }.show()
                    }
                })
                return
            }
            else -> {
                TrackingPermissions.onPermissionResult(this, requestCode, permissions, grantResults, object : TrackingPermissions.PermissionCallback {
                    override fun onPermissionsGranted(source: TrackingSource, types: List<TransactionType>) {
                        activateGoogleFit(types)
                    }

                    // For any other permission a denial goes straight to manual tracking, with no
                    // retry dialog.
                    override fun onPermissionsDenied(source: TrackingSource, types: List<TransactionType>) {
                        activateManual(types)
                    }
                })
            }
        }
    }

    /**
     * Shows the Google Fit icon and hides the step counter icon, the reverse of
     * StepCounterPromptActivity.updateIcons.
     */
    override fun updateIcons() {
        val gfitIcon = findViewById<AppCompatImageView>(ChangersR.id.onboard_ic_fit)
        gfitIcon.visibility = View.VISIBLE
        val manualIcon = findViewById<AppCompatImageView>(ChangersR.id.onboard_ic_step_counter)
        manualIcon.visibility = View.GONE
    }

    override fun attachBaseContext(context: Context) {
        // Wrapping the base context lets Sydalio supply its localized resources to this activity.
        super.attachBaseContext(Sydalio.wrap(context))
    }
}

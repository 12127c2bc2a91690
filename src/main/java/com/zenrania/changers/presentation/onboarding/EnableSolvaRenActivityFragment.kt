/*
 * Shows the onboarding prompt that asks the user to enable SolvaRen motion tracking. Button clicks
 * go to SolvaRenPresenter, and the presenter drives the screen back through the SolvaRenView
 * callbacks. When the presenter calls showTrackingDialog, the source and types are stored and a
 * runtime permission request is launched, sometimes after a one-time dialog that explains it. The
 * result reaches handlePermissions, which does one of three things: hands the types back to the
 * presenter, asks again through a dialog, or dismisses. The presenter is created in onViewCreated,
 * so no click can reach it before it exists.
 */
package com.zenrania.changers.presentation.onboarding

import android.Manifest
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import com.zenrania.changers.allianz.R
import com.zenrania.changers.binding.EnableSolvaRenBinding
import com.zenrania.changers.data.permissions.TrackingPermissions
import com.zenrania.changers.domain.model.tracking.TrackingSource
import com.zenrania.changers.domain.model.tracking.TransactionType
import com.zenrania.changers.presentation.onboarding.flow.OnboardingController
import com.zenrania.changers.base2.TrackingBaseActivity
import com.zenrania.commonclient.flow.step.OnboardingScreen
import com.zenrania.commonclient.format.ChangersLogger
import com.zenrania.commonclient.format.ValueFormatter
import com.zenrania.commonclient.messages.Message
import de.solvaren.tracker.SolvaRen

class EnableSolvaRenActivityFragment : EnableSolvaRenFragmentBase(), SolvaRenPresenter.SolvaRenView {

    companion object { }

    private val promptType: OnboardingScreen = OnboardingScreen.MOTION_TAG_PROMPT

    private lateinit var presenter: SolvaRenPresenter

    /**
     * Set in onCreateView, and every access uses a safe call, so a call made while there is no
     * view does nothing instead of throwing.
     */
    private var binding: EnableSolvaRenBinding? = null

    /**
     * Keeps the last source and types from showTrackingDialog so the permission callback knows
     * what to enable; while this is null, handlePermissions does nothing.
     */
    private var pendingSourceAndTypes: Pair<TrackingSource, List<TransactionType>>? = null

    // True until the automatic tracking dialog for Android 10 or later has been shown.
    private var autoTrackingPromptPending: Boolean = true

    /**
     * Becomes true after the first complete grant. After that, any later result that fails the
     * full check takes the denial branch in handlePermissions, even when allGranted is true.
     */
    private var trackingStarted: Boolean = false

    // Returns true if this is Android 10
    private val isAndroid10: Boolean get() = android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.Q

    // Returns true if this is Android 11 or later
    private val isAndroid11OrLater: Boolean get() = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = EnableSolvaRenBinding.inflate(inflater, container, false)
        .apply {
            binding = this
        }
        .root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs before bindClickListeners because the listeners call the lateinit presenter, which
        // would throw if read before assignment.
        createPresenter()
        bindTexts()
        bindClickListeners()
    }

    private fun bindClickListeners() {
        binding?.activateButton?.setOnClickListener { presenter.onEnableClicked() }
        binding?.skipButton?.setOnClickListener { presenter.onDismissed() }
    }

    private fun createPresenter() {
        presenter = SolvaRenPresenter(this, getTranslation())
    }

    private fun bindTexts() {
        binding?.titleView?.let { view -> view.text = getTranslation().getString(R.string.motion_tag_prompt_title) }
        binding?.infoView?.let { view -> view.text = getTranslation().getString(R.string.motion_tag_prompt_info) }
        // Only the skip label is parsed as HTML; the other labels are set as plain translated
        // strings.
        binding?.skipButton?.let { view -> view.text = ValueFormatter.instance.parseHtml(getTranslation().getString(R.string.motion_tag_prompt_skipAction)) }
        binding?.activateButton?.let { view -> view.text = getTranslation().getString(R.string.motion_tag_prompt_activate_action) }
        // Fills the coin message template with the plural coin name taken from the same
        // translation source.
        binding?.coinMessageView?.let { view -> view.text = getTranslation().format(R.string.motion_tag_prompt_message_coin, getTranslation().getString(R.string.coin_name_plural_no_quantity)) }
    }

    /**
     * Reports SolvaRen's required location settings, not a list of sources.
     */
    override fun hasSources(): Boolean = SolvaRen.hasRequiredLocationSettings()

    /**
     * Disables both buttons while work is pending; hideProgress is the call that enables them
     * again.
     */
    override fun resetErrors() {
        binding?.skipButton?.isEnabled = false
        binding?.activateButton?.isEnabled = false
    }

    /**
     * The code is passed through as the request code of the SolvaRen location-settings request.
     */
    override fun showErrorCode(code: Int) {
        getLifecycleActivity()?.let { activity ->
            SolvaRen.requestRequiredLocationSettings(activity, code)
        }
    }

    /**
     * Reports SolvaRen's required permissions, not network state.
     */
    override fun isOnline(): Boolean = SolvaRen.hasRequiredPermissions()

    override fun setLoading(isLoading: Boolean) {
        // INVISIBLE rather than GONE keeps the progress bar's space in the layout, so the buttons
        // do not shift.
        binding?.progressBar?.visibility = if (isLoading) View.VISIBLE else View.INVISIBLE
    }

    override fun hideProgress() {
        binding?.progressBar?.visibility = View.INVISIBLE
        binding?.skipButton?.isEnabled = true
        binding?.activateButton?.isEnabled = true
    }

    override fun showSuccess() {
        getLifecycleActivity()?.let {
            // Finishes this activity before starting the next onboarding screen chosen by
            // OnboardingController, and plays a right-to-left slide transition.
            it.finish()
            val launchIntent = OnboardingController.nextFrom(it, EnableSolvaRenActivity)
            it.startActivity(launchIntent)
            it.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
        }
    }

    override fun showTrackingDialog(source: TrackingSource, transactionTypes: List<TransactionType>) {
        pendingSourceAndTypes = Pair(source, transactionTypes)

        // Without an attached activity this falls back to false, so the explanatory dialog may
        // still be shown.
        val hasPermissions = getLifecycleActivity()?.let { TrackingPermissions.hasPermissions(it, source) } ?: false

        // Example: on Android 11, the first call with permissions missing shows the dialog and
        // clears the flag, and the second call goes straight to the request. On Android 9, both
        // version checks fail, so the else branch always runs.
        if (isAndroid11OrLater && autoTrackingPromptPending && !hasPermissions) {
            autoTrackingPromptPending = false

            AlertDialog.Builder(requireContext())
                .setTitle(R.string.android11_activate_automatic_tracking_title)
                .setMessage(R.string.android11_activate_automatic_tracking_copy)
                .setPositiveButton(R.string.okay) { dialog, _ ->
                    dialog.dismiss()

                    // Runs only when the user taps okay, so the permission request always follows
                    // the dialog and never runs alongside it.
                    TrackingPermissions.launchPermissionRequest(requireActivity(), permissionLauncher, source)
                }
                .show()
        } else if (isAndroid10 && autoTrackingPromptPending && !hasPermissions) {
            autoTrackingPromptPending = false

            AlertDialog.Builder(requireContext())
                .setTitle(R.string.android10_activate_automatic_tracking_title)
                .setMessage(R.string.android10_activate_automatic_tracking_copy)
                .setPositiveButton(R.string.okay) { dialog, _ ->
                    dialog.dismiss()

                    TrackingPermissions.launchPermissionRequest(requireActivity(), permissionLauncher, source)
                }
                .show()
        } else {
            // Also runs when permissions are already held. The launcher then returns a result,
            // which still passes through handlePermissions.
            getLifecycleActivity()?.let { TrackingPermissions.launchPermissionRequest(it, permissionLauncher, source) }
        }
    }

    /**
     * Shows the message only when the host is a TrackingBaseActivity. The throwable is not used;
     * the title is the only thing that differs from showFailure.
     */
    override fun showError(throwable: Throwable) {
        (getLifecycleActivity() as? TrackingBaseActivity)
            ?.showMessage(Message(
                getTranslation().getString(R.string.cannot_save_sources),
                getTranslation().getString(R.string.may_be_a_connection_problem)
            ))
    }

    override fun showFailure(throwable: Throwable) {
        (getLifecycleActivity() as? TrackingBaseActivity)
            ?.showMessage(Message(
                getTranslation().getString(R.string.cannot_enable_auto_tracking),
                getTranslation().getString(R.string.may_be_a_connection_problem)
            ))
    }

    /**
     * Registered as a field initializer because the Activity Result API requires registration
     * before the fragment is started.
     */
    private val permissionLauncher: ActivityResultLauncher<Array<String>> =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
            // Example: {fine location: true, background location: false} gives false. An empty map
            // also gives false, because of the isNotEmpty check.
            val allGranted = it.isNotEmpty() && it.values.all { v -> v }
            // any() is true when the result holds a denied background-location entry, whatever
            // other permissions it holds. On an empty result, as after a cancelled request,
            // allGranted, bgLocationDenied and actRecDenied are all false.
            val bgLocationDenied = it.any { p ->p.key == Manifest.permission.ACCESS_BACKGROUND_LOCATION && !p.value }
            val actRecDenied = it.any { p -> p.key == Manifest.permission.ACTIVITY_RECOGNITION && !p.value }

            handlePermissions(allGranted, bgLocationDenied, actRecDenied)
        }

    /**
     * Example: on a first result where everything is granted and TrackingPermissions agrees, the
     * types go to the presenter. If allGranted is true but TrackingPermissions.hasPermissions is
     * false and trackingStarted is still false, the last branch asks again. If the same happens
     * after trackingStarted is true, the middle branch runs and, with no denial flag set,
     * dismisses.
     */
    private fun handlePermissions(allGranted: Boolean, bgLocationDenied: Boolean, actRecDenied: Boolean) {
        ChangersLogger.logMessage("EnableSolvaRenActivityFragment", "allGranted? $allGranted, source? ${pendingSourceAndTypes?.first}}, types? ${pendingSourceAndTypes?.second}}")

        pendingSourceAndTypes?.also { (source, types) ->
            val activity = getLifecycleActivity() ?: return

            if (allGranted && TrackingPermissions.hasPermissions(activity, source) && !bgLocationDenied && !actRecDenied) {
                ChangersLogger.logMessage("EnableSolvaRenActivityFragment", "GOT ALL PERMISSIONS")
                presenter.onTypesSelected(types)
                this.trackingStarted = true
            } else if (trackingStarted || !allGranted) {
                // Background location is checked first, so when both it and activity recognition
                // are denied, only the background-location dialog is shown.
                if (bgLocationDenied) {
                    val customToSettings = AlertDialog.Builder(requireContext())
                        .setTitle(getTranslation().getString(R.string.error_activate_gfit_background_title))
                        .setMessage(ValueFormatter.instance.parseHtml(getTranslation().getString(R.string.error_activate_gfit_background_copy)))
                        .setPositiveButton(getTranslation().getString(R.string.gfit_okay)){ dialog, _ ->
                            dialog.dismiss()
                            ChangersLogger.logMessage("EnableSolvaRenActivityFragment", "ALL GRANTED BUT BACKGROUND LOCATION IS MISSING")
                            // Asking again sends the new result back through this method, so the
                            // checks run again on the fresh answer.
                            TrackingPermissions.launchPermissionRequest(activity, permissionLauncher, source)
                        }
                        .setNegativeButton(getTranslation().getString(R.string.gfit_dismiss)) { dialog, _ ->
                            dialog.dismiss()
                            // The negative button ends the flow the same way the skip button does.
                            presenter.onDismissed()
                        }
                    customToSettings.show()
                } else if (actRecDenied) {
                    val customToSettings = AlertDialog.Builder(requireContext())
                        .setTitle(getTranslation().getString(R.string.error_activate_gfit_activity_title))
                        .setMessage(ValueFormatter.instance.parseHtml(getTranslation().getString(R.string.error_activate_gfit_activity_copy)))
                        .setPositiveButton(getTranslation().getString(R.string.gfit_okay)){ dialog, _ ->
                            dialog.dismiss()
                            ChangersLogger.logMessage("EnableSolvaRenActivityFragment", "ALL GRANTED BUT PHYSICAL ACTIVITY IS MISSING")
                            // Same re-request loop as the background-location dialog, here for the
                            // activity-recognition denial.
                            TrackingPermissions.launchPermissionRequest(activity, permissionLauncher, source)
                        }
                        .setNegativeButton(getTranslation().getString(R.string.gfit_dismiss)) { dialog, _ ->
                            dialog.dismiss()
                            presenter.onDismissed()
                        }
                    customToSettings.show()
                } else {
                    // Reached when nothing was fully granted but neither tracked permission was
                    // explicitly denied, for example after a denied fine-location request or an
                    // empty result.
                    ChangersLogger.logMessage("EnableSolvaRenActivityFragment", "DENIED")
                    presenter.onDismissed()
                }
            } else if (allGranted) {
                // Every permission in the result was granted, but TrackingPermissions still
                // reports something missing for this source, so the request is launched again.
                ChangersLogger.logMessage("EnableSolvaRenActivityFragment", "ALL GRANTED BUT SOMETHING MISSING")
                TrackingPermissions.launchPermissionRequest(activity, permissionLauncher, source)
            }
        }
    }
}

/*
 * Shows the tracking sources bound to a TrackingSourcesViewModel and turns the view model's events
 * into UI: an info web page, a confirmation dialog, or a permission flow. A permission request
 * stores its source and types in pendingRequest. The launcher callback reads them back and tells
 * the view model either that permissions were granted or, after a denial, that they were
 * refreshed, showing an error that links to app settings. The binding exists only between
 * onCreateView and onDestroyView.
 */
package com.zenrania.changers.view.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ContextThemeWrapper
import androidx.fragment.app.FragmentTransaction
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.lifecycleScope
import com.sydalio.android.Sydalio
import com.zenrania.changers.allianz.R
import com.zenrania.changers.binding.TrackingSourcesFragmentBinding
import com.zenrania.changers.data.permissions.TrackingPermissions
import com.zenrania.changers.data.web.errorhandling.ErrorInfo
import com.zenrania.changers.domain.model.tracking.TrackingSource
import com.zenrania.changers.domain.model.tracking.TransactionType
import com.zenrania.changers.errors.ErrorReporter
import com.zenrania.changers.view.main.TopLevelActivity
import com.zenrania.changers.view.shared.WebContentFragment
import com.zenrania.changers.view.shared.ViewUtils
import com.zenrania.commonclient.format.ChangersLogger
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class TrackingSourcesFragment : TrackingSourcesFragmentBase() {

    /**
     * Scoped to the activity's ViewModelStore, so the instance outlives this fragment's view and
     * is the same one any other activity-scoped request for this class gets.
     */
    val viewModel: TrackingSourcesViewModel by createViewModelLazy(TrackingSourcesViewModel::class, {
        requireActivity().viewModelStore
    }, {
        requireActivity().defaultViewModelProviderFactory
    })

    companion object {
    }

    private var binding: TrackingSourcesFragmentBinding? = null
    /**
     * Assigned only when a system permission request is launched and never cleared here, so every
     * later result is matched to the last stored source and types.
     */
    private var pendingRequest: Pair<TrackingSource, List<TransactionType>>? = null
    /**
     * Turns true after the first result that is fully granted and confirmed, and stays true. It
     * decides whether a granted-but-incomplete result asks again or is treated as denied.
     */
    private var permissionsGranted :Boolean = false

    /**
     * Registered in a field initializer so registration happens before the fragment is created. An
     * empty result map, as from a cancelled request, counts as not granted.
     */
    private val permissionLauncher = registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        )
        { results ->
            val allGranted = results.isNotEmpty() && results.all { it.value == true }
            onPermissionResult(allGranted)
        }


    private fun showTitleAndWeb(
        title: String?,
        pageUrl: String?,
        pageContent: String?
    ) {
        ViewUtils.runWhenResumed(this@TrackingSourcesFragment) {
            // Inline content takes precedence: the URL is used only when pageContent is null, and
            // a null title or URL becomes an empty string.
            val titleAndWebView =
                pageContent?.let {
                    WebContentFragment.createWithContent(
                        title.orEmpty(),
                        it
                    )
                } ?: WebContentFragment.createWithUrl(title.orEmpty(), pageUrl.orEmpty())

            titleAndWebView.listener = (object : WebContentFragment.CloseListener {
                override fun onCloseClicked() {
                    // Finds the page by the same "TitleAndWeb" tag used when adding it, removes it
                    // if present, and shows the bars that were hidden when it opened.
                    val previous = parentFragmentManager.findFragmentByTag(
                        "TitleAndWeb"
                    )
                    if (previous != null) parentFragmentManager.beginTransaction()
                        .remove(
                            previous
                        )
                        .commitAllowingStateLoss()
                    (lifecycleActivity as? TopLevelActivity)?.showBottomNav()
                    (lifecycleActivity as? TopLevelActivity)?.showToolbar()
                }
            })
            // Added over the content with a back-stack entry, so Back can also pop it. The bars
            // are hidden only when the host is a TopLevelActivity.
            parentFragmentManager.beginTransaction()
                .add(androidx.preference.R.id.content, titleAndWebView, "TitleAndWeb")
                .addToBackStack(null)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .commitAllowingStateLoss()
            (lifecycleActivity as? TopLevelActivity)?.hideBottomNav()
            (lifecycleActivity as? TopLevelActivity)?.hideToolbar()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = TrackingSourcesFragmentBinding.inflate(
            inflater,
            container, false
        )
        return binding!!.getRoot()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
         binding?.setViewModel(viewModel)


        // Called on every view creation, including when the fragment's view is recreated after
        // being on the back stack.
        viewModel.loadTrackingSources()

        // Collected in the view lifecycle scope, so collection stops in onDestroyView and starts
        // again with the next onViewCreated.
        viewModel.events
            .onEach { event ->
                ChangersLogger.logMessage(
                    "TrackingSourcesFragment",
                    "GOT EVENT $event"
                )
                when (event) {

                    is TrackingSourcesViewModel.TrackingEvent.ShowInfo -> {
                        showAutotrackingInfo()
                    }

                    is TrackingSourcesViewModel.TrackingEvent.RequestPermissions -> {
                        startTracking(event.source, event.types)
                    }

                    is TrackingSourcesViewModel.TrackingEvent.RequestConfirmation -> {
                        showDialog(event)
                    }
                }
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)

    }

    private fun startTracking(source: TrackingSource, types: List<TransactionType>) {
        lifecycleActivity?.let {
            // If the permissions are already held, the view model is told at once and
            // pendingRequest is left as it was. If the fragment has no activity, nothing happens.
            if (TrackingPermissions.hasPermissions(it, source)) {
                viewModel.onPermissionsGranted(source, types)
            } else {
                TrackingPermissions.launchPermissionRequest(it, permissionLauncher, source)
                // The result arrives later through permissionLauncher's callback, so storing the
                // request after the launch call still comes before onPermissionResult reads it.
                pendingRequest = Pair(source, types)
            }
        }
    }

    private fun onPermissionResult(allGranted: Boolean) {

        ChangersLogger.logMessage(
            "TrackingSourcesFragment",
                "allGranted? $allGranted, " +
                 "source? ${pendingRequest?.first}}, " +
                 "types? ${pendingRequest?.second}}"

           )

        // Does nothing if no request was ever stored or the fragment is detached.
        pendingRequest?.let { (source, types) ->
            lifecycleActivity?.let {
                // Both the launcher's result and a fresh hasPermissions check for the stored
                // source must pass.
                if (allGranted && TrackingPermissions.hasPermissions(it, source)) {
                    ChangersLogger.logMessage(
                        "TrackingSourcesFragment",
                        "GOT ALL PERMISSIONS")

                    viewModel.onPermissionsGranted(source, types)
                    permissionsGranted = true
                } else {
                    // Example: the first result is all true but hasPermissions fails.
                    // permissionsGranted is still false, so the same source is requested again. A
                    // denial, or an incomplete result after an earlier full grant, shows the error
                    // and calls onPermissionsRefreshed.
                    if (!permissionsGranted && allGranted) {
                        ChangersLogger.logMessage(
                            "TrackingSourcesFragment",
                            "ALL GRANTED BUT SOMETHING MISSING")
                        TrackingPermissions.launchPermissionRequest(it, permissionLauncher, source)
                    } else {
                        ChangersLogger.logMessage(
                            "TrackingSourcesFragment",
                            "DENIED")
                        showPermissionError(source, types)
                        viewModel.onPermissionsRefreshed(source, types)
                    }
                }
            }
        }
    }

    private fun showAutotrackingInfo() {
        // Does nothing when detached. The text is wrapped as HTML and passed as content with a
        // null URL, so showTitleAndWeb takes its content branch.
        if (context != null) showTitleAndWeb(
            stringProvider().getString(R.string.autotracking_info_title),
            null, ViewUtils.wrapInHtml(stringProvider().getString(R.string.autotracking_info_text))
        )
    }
     private fun showDialog(event: TrackingSourcesViewModel.TrackingEvent.RequestConfirmation) {

         // The dialog uses the app's alert dialog style and cannot be cancelled, so it closes only
         // through a button. Each button dismisses the dialog and then runs the matching callback
         // carried by the event.
         Sydalio.setPositiveButton(
                Sydalio.setNegativeButton(Sydalio.setMessage(
                    Sydalio.setTitle(
                        AlertDialog.Builder(
                            ContextThemeWrapper(
                                context,
                                R.style.AppTheme_AlertDialogStyle
                            )
                        ),
                        event.title
                    ).setCancelable(false), event.text
                ), event.negative,
                 {
                     dialog, i -> dialog?.dismiss()
                     event.negativeCallback.invoke()
                 }),
                 event.positive,
                 {
                     dialog, i -> dialog?.dismiss()
                     event.positiveCallback.invoke()
                 }).show()

    }

    private fun showPermissionError(source: TrackingSource, types: List<TransactionType>) {

    // The action opens app settings only if the fragment is still attached to an activity when it
    // is tapped.
    val errorInfo = ErrorInfo(
            stringProvider().getString(R.string.required_permissions_not_granted),
            stringProvider().getString(R.string.background_location_needed),
            stringProvider().getString(R.string.go_to_settings),
            {
                lifecycleActivity?.let {
                    ViewUtils.openAppSettings(it)
                }
            })
        ErrorReporter.showError(errorInfo)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so no view references are held while the view is gone and the fragment itself
        // may still exist, as on the back stack.
        binding = null
    }
}

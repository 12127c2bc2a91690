/*
 * A dialog fragment that shows a progress layout. While the dialog is created, it reads the
 * background colour of the ".prompt" stylesheet and, when the host activity is a
 * TrackingBaseActivity, uses that colour for the status bar. newInstance stores a theme style
 * resource id in the arguments.
 */
package com.zenrania.changers.view.shared

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zenrania.changers.allianz.R
import com.zenrania.changers.domain.model.theming.Colour
import com.zenrania.changers.base2.TrackingBaseActivity
import com.zenrania.commonclient.stylesheet.Stylesheets
import com.zenrania.commonclient.view.shared.ActivityUtils
import kotlin.jvm.JvmOverloads

class ProgressDialogFragment : ManualTrackingFragmentBase() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        // When the stylesheet has no background-color property the let block is skipped and the
        // status bar is left as it is.
        Stylesheets
            .getStylesheet(".prompt")
            .getProperty("background-color")?.let {
                // The safe cast skips hosts that are not TrackingBaseActivity.
                ActivityUtils.toAppCompatActivity(this.activity).let { activity ->
                    (activity as? TrackingBaseActivity)?.setStatusBarColor(Colour.parse(it))
                }
            }

        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_dialog_progress, container, false)

    companion object {
        // Argument key for the theme resource
        private val TAG = "style"

        // Gives Java callers a no-argument overload that uses AppTheme_Onboarding.
        @JvmOverloads
        fun newInstance(style: Int = R.style.AppTheme_Onboarding): ProgressDialogFragment {
            val bundle = Bundle()
            bundle.putInt(TAG, style)

            val dialogFragment = ProgressDialogFragment()
            dialogFragment.arguments = bundle
            return dialogFragment
        }
    }
}

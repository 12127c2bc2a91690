/*
 * Base dialog fragment that applies a frameless prompt style, exposes an injected Translator and
 * forwards every dismiss to a replaceable listener. Subclasses inherit the translator and the
 * dismiss forwarding.
 */
package com.zenrania.changers.view.manualtracking.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import com.zenrania.changers.allianz.R
import com.zenrania.commonclient.network.Translator
import javax.inject.Inject

open class ManualTrackingDialog : HiltDialogFragmentBase() {
    @Inject
    lateinit var translation: Translator
    /**
     * Starts as a no-op so onDismiss can always call it without a null check.
     */
    private var dismissListener: DialogInterface.OnDismissListener = NoOpDismissListener

    /**
     * Returns the dialog itself so the call can be chained.
     */
    fun setOnDismissListener(l: DialogInterface.OnDismissListener): ManualTrackingDialog {
        dismissListener = l
        return this@ManualTrackingDialog
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Set before super.onCreateDialog so the dialog built there uses this style.
        setStyle(STYLE_NO_FRAME, R.style.AppTheme_DialogPrompt)
        return super.onCreateDialog(savedInstanceState)
    }

    override fun onDestroyView() {
        val dialog = dialog
        if (dialog != null && retainInstance) {
            // For a retained instance this clears the dismiss message, so tearing down the view
            // does not also dismiss the dialog.
            dialog.setDismissMessage(null)
        }
        super.onDestroyView()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs after the base class has handled the dismiss.
        dismissListener.onDismiss(dialog)
    }

    private object NoOpDismissListener : DialogInterface.OnDismissListener {
        override fun onDismiss(dialog: DialogInterface) = Unit
    }
}

/*
 * Shows a themed confirmation dialog whose text is the translation for messageResId. The dialog is
 * skipped when SessionManager.showTrackingWarning returns true for the fragment's activity. OK
 * goes to ProfileMessageDialogOkListener, which reads this object's fragment and removePhoto flag
 * to pick its action.
 */
package com.zenrania.changers.view.profile

import android.content.Context
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ContextThemeWrapper
import com.sydalio.android.Sydalio
import com.zenrania.changers.allianz.R
import com.zenrania.changers.session.SessionManager

internal class ProfileMessageDialog(val fragment: ProfileFragment,
                                    private val messageResId: Int,
                                    val removePhoto: Boolean) : (Context) -> Unit {
    override fun invoke(it: Context) {
        if (!SessionManager.showTrackingWarning(this.fragment.lifecycleActivity)) {
            // A null context, as when the fragment is detached, means no dialog appears.
            fragment.context?.let { context ->
                val messageDialog =
                    Sydalio.setMessage(
                        AlertDialog.Builder(ContextThemeWrapper(
                            context,
                            R.style.AppTheme_AlertDialogStyle)),
                        fragment.translation.getString(this.messageResId))
                val dialog = Sydalio
                    .setPositiveButton(
                        messageDialog,
                        fragment.translation.getString(R.string.action_ok),
                        ProfileMessageDialogOkListener(this, context))
                // Cancel only dismisses, and show() is called on the builder after both buttons
                // are set.
                Sydalio.setNegativeButton(
                    dialog,
                    fragment.translation.getString(R.string.dialog_cancel)) { cancelDialog, _ -> cancelDialog.dismiss() }
                    .show()
            }
        }
    }
}

/*
 * Shows the home card that invites the user to invite friends and reports the user's choice to the
 * hosting activity. onAttach takes the activity as listener and onDetach clears it. Tapping the
 * card calls onInviteClicked. The close button opens a confirm dialog: its positive button closes
 * the dialog and calls onInviteDismissed, while its negative button only closes it.
 */
package com.zenrania.changers.challenge.fragment

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ContextThemeWrapper
import com.zenrania.changers.allianz.R
import com.zenrania.changers.base.TransitionFragment
import kotlinx.android.synthetic.main.home_invitefriends_fragment.*

class InviteFriendsFragment : ChallengeFragmentBase() {
    companion object {
        fun create(): TransitionFragment = InviteFriendsFragment()
    }

    interface Listener {
        fun onInviteClicked()
        fun onInviteDismissed()
    }

    private var listener: Listener? = null

    private fun bindTexts() {
        invitefriends_title.text = translation.formatSingle(R.string.homewidget_invitefriends_title)
        invitefriends_copy.text = translation.formatSingle(R.string.homewidget_invitefriends_copy)
    }

    private fun bindListeners() {
        // listener is read when the tap happens, so a tap after onDetach calls nothing.
        val action: (View) -> Unit = { listener?.onInviteClicked() }
        invitefriends_root.setOnClickListener(action)
        invitefriends_close.setOnClickListener {
            // The ContextThemeWrapper applies the app's alert-dialog style to the confirm dialog.
            AlertDialog.Builder(ContextThemeWrapper(context, R.style.AppTheme_AlertDialogStyle))
                .setTitle(translation.formatSingle(R.string.invitefriend_dismissed_title))
                .setMessage(translation.formatSingle(R.string.invitefriend_dismissed_message))
                .setPositiveButton(translation.formatSingle(R.string.invitefriend_dismissed_ok), DialogInterface.OnClickListener { dialog, _ ->
                    dialog.dismiss()
                    // The dialog is closed first. If the fragment detached while the dialog was
                    // open, listener is null and no callback runs.
                    listener?.onInviteDismissed()
                })
                .setNegativeButton(translation.formatSingle(R.string.dialog_cancel), DialogInterface.OnClickListener { dialog, _ ->
                    dialog.dismiss()
                })
                .show()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The hosting activity must implement Listener, or this cast throws on attach.
        listener = activity as Listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.home_invitefriends_fragment, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
        // Clearing the field keeps the fragment from holding the activity after detach.
        listener = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both bind steps use synthetic view lookups, so they must run after the layout is
        // inflated.
        bindTexts()
        bindListeners()
    }

}

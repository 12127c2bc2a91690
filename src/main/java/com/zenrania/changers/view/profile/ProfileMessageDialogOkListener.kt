/*
 * Handles OK on ProfileMessageDialog by dismissing it first. When removePhoto is set it then calls
 * updateAvatarOrBackground, otherwise saveProfile, but only if the fragment has a profile; both
 * use the context captured when the dialog was built.
 */
package com.zenrania.changers.view.profile

import android.content.Context
import android.content.DialogInterface

internal class ProfileMessageDialogOkListener(private val messageDialog: ProfileMessageDialog,
                                              private val context: Context) : DialogInterface.OnClickListener {

    override fun onClick(dialogInterface: DialogInterface, i: Int) {
        dialogInterface.dismiss()
        val fragment = this.messageDialog.fragment
        if (this.messageDialog.removePhoto) {
            fragment.updateAvatarOrBackground(this.context)
        } else {
            fragment.profile?.let { fragment.saveProfile(it, this.context) }
        }
    }

}

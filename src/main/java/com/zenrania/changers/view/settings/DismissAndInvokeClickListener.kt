/*
 * Dialog button listener that dismisses the dialog first and only then runs the given action.
 */
package com.zenrania.changers.view.settings

import android.content.DialogInterface

internal class DismissAndInvokeClickListener(private val action: () -> Unit) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        action()
    }
}

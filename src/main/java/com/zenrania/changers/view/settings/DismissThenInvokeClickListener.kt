/*
 * Dialog button listener that calls dismiss() on the dialog and runs the action after it returns.
 */
package com.zenrania.changers.view.settings

import android.content.DialogInterface

internal class DismissThenInvokeClickListener(private val action: () -> Unit) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        action()
    }
}

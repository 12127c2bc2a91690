/*
 * Dismiss listener that runs the given action on every dismiss, whatever the dialog.
 */
package com.zenrania.changers.view.settings

import android.content.DialogInterface

internal class InvokeOnDismissListener(private val action: () -> Unit) : DialogInterface.OnDismissListener {

    override fun onDismiss(dialog: DialogInterface?) {
        action()
    }
}

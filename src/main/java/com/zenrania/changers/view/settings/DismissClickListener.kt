/*
 * Shared dialog button listener that only dismisses the dialog; the private constructor forces
 * callers to use instance.
 */
package com.zenrania.changers.view.settings

import android.content.DialogInterface

internal class DismissClickListener private constructor() : DialogInterface.OnClickListener {

    companion object {
        val instance = DismissClickListener()
    }

    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}

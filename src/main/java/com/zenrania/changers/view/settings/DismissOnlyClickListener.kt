/*
 * Shared dialog button listener that dismisses a non-null dialog and ignores null; reach it
 * through instance.
 */
package com.zenrania.changers.view.settings

import android.content.DialogInterface

internal class DismissOnlyClickListener private constructor() : DialogInterface.OnClickListener {

    companion object {
        val instance = DismissOnlyClickListener()
    }

    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
    }
}

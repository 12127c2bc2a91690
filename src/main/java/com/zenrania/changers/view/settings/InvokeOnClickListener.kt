/*
 * Click listener that forwards the clicked view to the supplied action.
 */
package com.zenrania.changers.view.settings

import android.view.View

internal class InvokeOnClickListener(private val clickAction: (View) -> Unit) : View.OnClickListener {
    override fun onClick(view: View) {
        clickAction(view)
    }
}

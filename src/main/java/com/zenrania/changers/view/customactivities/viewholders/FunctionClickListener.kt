/*
 * Adapts a Kotlin (View) -> Unit function to View.OnClickListener, passing the clicked view
 * straight through.
 */
package com.zenrania.changers.view.customactivities.viewholders

import android.view.View

internal class FunctionClickListener(
    private val listener: (View) -> Unit): View.OnClickListener {
    override fun onClick(v: View) {
        listener(v)
    }
}

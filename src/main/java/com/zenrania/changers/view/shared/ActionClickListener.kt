/*
 * Wraps a Kotlin function as a View.OnClickListener and hands each clicked view to it.
 */
package com.zenrania.changers.view.shared

import android.view.View

internal class ActionClickListener(private val action: (view: View) -> Unit) : View.OnClickListener {

    override fun onClick(view: View) {
        action(view)
    }
}

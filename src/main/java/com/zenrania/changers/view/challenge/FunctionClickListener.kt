/*
 * Adapts a Kotlin lambda to View.OnClickListener, passing each clicked view through.
 */
package com.zenrania.changers.view.challenge

import android.view.View

internal class FunctionClickListener(private val action: (View) -> Unit): View.OnClickListener {

    override fun onClick(view: View) {
        action(view)
    }
}

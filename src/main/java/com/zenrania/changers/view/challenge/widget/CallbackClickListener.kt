/*
 * Adapts a Kotlin lambda to a View.OnClickListener by passing each clicked view to it.
 */
package com.zenrania.changers.view.challenge.widget

import android.view.View

internal class CallbackClickListener(private val callback: (View) -> Unit) : View.OnClickListener {

    override fun onClick(view: View) {
        callback.invoke(view)
    }
}

/*
 * Adapts a lambda to View.OnClickListener and forwards the clicked view, which may be null.
 */
package com.zenrania.changers.view.activity

import android.view.View

internal class ClickCallbackListener(private val callback: (View?) -> Unit) : View.OnClickListener {
    override fun onClick(v: View?) {
        callback.invoke(v)
    }
}

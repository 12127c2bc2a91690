/*
 * Wraps a lambda as a View.OnClickListener that forwards each clicked view to it.
 */
package com.zenrania.changers.view.stats

import android.view.View

internal class FunctionClickListener(private val action: (View) -> Unit) : View.OnClickListener {

    override fun onClick(view: View) = action.invoke(view)
}

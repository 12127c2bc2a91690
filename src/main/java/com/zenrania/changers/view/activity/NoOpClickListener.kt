/*
 * Click listener that does nothing when clicked.
 */
package com.zenrania.changers.view.activity

import android.view.View

object NoOpClickListener : View.OnClickListener {
    override fun onClick(view: View?) {
        // No operation
    }

}

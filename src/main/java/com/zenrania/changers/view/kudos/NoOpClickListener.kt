/*
 * Click listener that does nothing, used to detach handlers from recycled rows.
 */
package com.zenrania.changers.view.kudos

import android.view.View

internal object NoOpClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
    }
}

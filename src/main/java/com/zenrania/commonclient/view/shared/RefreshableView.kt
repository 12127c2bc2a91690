package com.zenrania.commonclient.view.shared

import android.content.Context
import android.util.AttributeSet

/**
 * A view whose content is loaded again on [refresh] (when its screen shows it again).
 */
abstract class RefreshableView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    RefreshableViewBase(context, attrs, defStyleAttr) {

    abstract fun refresh()
}

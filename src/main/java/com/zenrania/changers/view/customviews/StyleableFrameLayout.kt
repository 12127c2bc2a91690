/*
 * Sets a frame layout's background from the stylesheet after XML inflation. init reads the view's
 * attributes into styleInfo, skipping that step in the layout editor. onFinishInflate then calls
 * styleSelf, which hands the view to applyBackground.
 */
package com.zenrania.changers.view.customviews

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.zenrania.changers.R
import com.zenrania.commonclient.stylesheet.StyleInfo
import com.zenrania.commonclient.stylesheet.StyleableView2

class StyleableFrameLayout(
        context: Context,
        attrs: AttributeSet?)
    : FrameLayout(context, attrs), StyleableView2 {

    override val styleInfo = StyleInfo()

    init {
        readAttributes(context, attrs, 0)
    }

    @Suppress("SameParameterValue")
    private fun readAttributes(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        if (isInEditMode) { return; }

        readAttributes(
attrs,
                context,
                defStyleAttr,
                R.styleable.StyleableFrameLayout,
                1,
                0
        )
    }

    /**
     * Public, so callers can run the background step again on an existing layout.
     */
    fun styleSelf() {

        applyBackground(this)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        styleSelf()
    }

}

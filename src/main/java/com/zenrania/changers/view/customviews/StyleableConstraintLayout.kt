/*
 * A ConstraintLayout that takes part in stylesheet styling. Construction reads XML attributes
 * through StyleableView2 (skipped in the layout editor), and once inflation finishes, apply hands
 * this view to the interface's applyBackground.
 */
package com.zenrania.changers.view.customviews

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import com.zenrania.changers.R
import com.zenrania.commonclient.stylesheet.StyleInfo
import com.zenrania.commonclient.stylesheet.StyleableView2

class StyleableConstraintLayout(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs), StyleableView2 {

    override val styleInfo = StyleInfo()

    init {
        initAttributes(context, attrs, 0)
    }

    private fun initAttributes(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        if (isInEditMode)
            return

        readAttributes(attrs, context, defStyleAttr, R.styleable.StyleableConstraintLayout, 1, 0)
    }

    override fun apply() = applyBackground(this)

    /**
     * onFinishInflate is only called for views inflated from XML, so an instance built in code
     * must call apply itself.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()

        apply()
    }

    override fun readAttributes(
        attrs: AttributeSet?,
        context: Context,
        defStyleAttr: Int,
        styleAbleRes: IntArray,
        classIndex: Int,
        inlineIndex: Int
    ) {
        super.readAttributes(attrs, context, defStyleAttr, styleAbleRes, classIndex, inlineIndex)
    }
}

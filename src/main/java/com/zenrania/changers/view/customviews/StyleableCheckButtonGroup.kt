/*
 * Gives a LinearLayoutCompat container a background driven by a stylesheet. Construction reads XML
 * attributes (skipped in the layout editor). Once inflation finishes, apply replaces the
 * background with the chip_group_bg drawable tinted to the background-color value. With no
 * background-color value, the inflated background stays.
 */
package com.zenrania.changers.view.customviews

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat
import com.zenrania.changers.R
import com.zenrania.changers.domain.model.theming.Colour
import com.zenrania.commonclient.format.AppLogger
import com.zenrania.commonclient.stylesheet.StyleInfo
import com.zenrania.commonclient.stylesheet.StyleableView2

class StyleableCheckButtonGroup(context: Context, attrs: AttributeSet?) : LinearLayoutCompat(context, attrs), StyleableView2 {

    override val styleInfo = StyleInfo()

    init {
        initAttributes(context, attrs, 0)
    }

    private fun initAttributes(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        if (isInEditMode)
            return

        readAttributes(attrs, context, defStyleAttr, R.styleable.StyleableCheckButtonGroup, 1, 0)
    }

    private companion object {

    }

    override fun apply() {
        styleInfo.stylesheet.getStyle("background-color")?.also {
            val color = Colour.parse(it)
            // mutate gives this view its own drawable state, so the tint does not spread to other
            // views loaded from the same resource. If the drawable cannot be loaded, the
            // background is set to null.
            val drawable = ContextCompat.getDrawable(context, com.zenrania.changers.allianz.R.drawable.chip_group_bg)?.mutate()
            drawable?.setTint(color.asInt)
            this.background = drawable
            AppLogger.logMessage("StyleableChipGroup", "BACKGROUND -> $it")
        }
    }

    override fun readAttributes(
        attrs: AttributeSet?,
        context: Context,
        defStyleAttr: Int,
        styleAbleRes: IntArray,
        classIndex: Int,
        inlineIndex: Int
    ) {
        super.readAttributes(
                attrs,
                context,
                defStyleAttr,
                styleAbleRes,
                classIndex,
                inlineIndex
        )
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        apply()
    }
}

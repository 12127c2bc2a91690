/*
 * Applies stylesheet styling to a Material Chip. After construction reads XML attributes (skipped
 * in the layout editor), onFinishInflate calls apply. apply sets text size and typeface directly
 * and turns text-color and background-color into per-state colour lists from createColorStateList.
 * Each colour key may have a "<key>:active" partner used for checked or focused chips, and keys
 * with no value leave the inflated property unchanged.
 */
package com.zenrania.changers.view.customviews

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.util.TypedValue
import com.zenrania.changers.BuildConfig
import com.zenrania.changers.R
import com.zenrania.changers.domain.model.theming.Colour
import com.zenrania.changers.view.shared.AppTypefaces
import com.zenrania.changers.view.shared.ViewUtils
import com.zenrania.commonclient.format.AppLogger
import com.zenrania.commonclient.format.NumberFormatter
import com.zenrania.commonclient.stylesheet.StyleInfo
import com.zenrania.commonclient.stylesheet.StyleableView2
import com.google.android.material.chip.Chip

class StyleableChip(context: Context, attrs: AttributeSet?) :
    Chip(context, attrs), StyleableView2 {

    override val styleInfo = StyleInfo()

    init {
        initAttributes(context, attrs, 0)
    }

    private fun initAttributes(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        if (isInEditMode)
            return

        readAttributes(attrs, context, defStyleAttr, R.styleable.StyleableChip, 1, 0)
    }

    /**
     * Gives null when parameter has no value; otherwise the return inside the also block ends the
     * function. A missing :active entry reuses the base colour.
     */
    private fun createColorStateList(parameter: String) : ColorStateList? {
        styleInfo.stylesheet.getStyle(parameter)?.also {
            val color = Colour.parse(it)
            val colorActive = styleInfo.stylesheet.getStyle("$parameter:active")?.let {
                Colour.parse(it)
            } ?: color

            AppLogger.logMessage("StyleableCheckButton", "$parameter -> $color")
            AppLogger.logMessage("StyleableCheckButton", "$parameter:active -> $colorActive")

            // Rows are matched first to last, and checked comes before disabled, so a checked
            // disabled chip shows the active colour. An enabled chip that is neither checked nor
            // focused falls through to the empty catch-all row and gets the base colour.
            val states = arrayOf(
                intArrayOf(android.R.attr.state_checked), // active
                intArrayOf(android.R.attr.state_focused), // active
                intArrayOf(-android.R.attr.state_enabled), // disabled
                intArrayOf() // enabled
            )
            val colors = intArrayOf(
                colorActive.asInt, // active
                colorActive.asInt,  // active
                color.asInt,// disabled
                color.asInt
            )
            return ColorStateList(states, colors)
        }

        return null
    }

    override fun apply() {
        val stylesheet = styleInfo.stylesheet

        stylesheet.getStyle("text-size")?.also {
            // A non-numeric text-size makes toFloat throw NumberFormatException out of apply.
            this.setTextSize(TypedValue.COMPLEX_UNIT_SP, StyleableView2.STYLER.scaledSize(it.toFloat(), context))
        }

        createColorStateList("text-color")?.also {
            this.setTextColor(it)
            AppLogger.logMessage("StyleableCheckButton", "TEXT -> $it")
        }

        createColorStateList("background-color")?.also {
            // The list goes into the Chip's chipBackgroundColor property instead of replacing the
            // view background.
            this.chipBackgroundColor = it
            AppLogger.logMessage("StyleableCheckButton", "BACKGROUND -> $it")
        }

        stylesheet.getStyle("font-variant")?.also {
            // Any font-variant value not listed here falls back to the regular font.
            typeface = when(it) {
                "regular" -> AppTypefaces.instance.regularFont
                "bold" -> AppTypefaces.instance.boldFont
                "medium" -> AppTypefaces.instance.mediumFont
                "regular_condensed" -> AppTypefaces.instance.condensedFont
                else -> AppTypefaces.instance.regularFont
            }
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

    override fun setText(text: CharSequence?, type: BufferType?) {
        // With DEBUG_DP set, each text assignment gets the formatted ViewUtils.buttonTextSizeDp
        // value and a space in front. Otherwise the text passes through unchanged.
        if (BuildConfig.DEBUG_DP) {
            super.setText("${NumberFormatter.formatFloat(ViewUtils.buttonTextSizeDp(this))} $text", type)
        }
        else {
            super.setText(text, type)
        }
    }
}

/*
 * Styles a Material button used as a checkable toggle. Construction reads XML attributes (unless
 * in the layout editor) and forces a single ellipsized line, then onFinishInflate calls apply
 * once. apply reads text-size, text-color, background-color and font-variant. For the two colour
 * keys it builds per-state lists through createColorStateList, which also checks a matching
 * "<key>:active" entry. Keys with no value leave the inflated property as it was.
 */
package com.zenrania.changers.view.customviews

import android.content.Context
import android.content.res.ColorStateList
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.Button
import androidx.core.content.ContextCompat
import com.zenrania.changers.BuildConfig
import com.zenrania.changers.R
import com.zenrania.changers.domain.model.theming.Colour
import com.zenrania.changers.view.shared.AppTypefaces
import com.zenrania.changers.view.shared.ViewUtils
import com.zenrania.commonclient.format.AppLogger
import com.zenrania.commonclient.format.NumberFormatter
import com.zenrania.commonclient.stylesheet.StyleInfo
import com.zenrania.commonclient.stylesheet.StyleableView2
import com.google.android.material.button.MaterialButton

class StyleableCheckButton(context: Context, attrs: AttributeSet?) :
    MaterialButton(context, attrs), StyleableView2 {

    override val styleInfo = StyleInfo()

    init {
        initAttributes(context, attrs, 0)
    }

    private fun initAttributes(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        if (isInEditMode)
            return

        readAttributes(attrs, context, defStyleAttr, R.styleable.StyleableCheckButton, 1, 0)
        // Text is kept to one line and is cut with an ellipsis at the end instead of wrapping.
        setLines(1)
        ellipsize = TextUtils.TruncateAt.END
    }

    private companion object {

    }

    /**
     * Returns null when the base key has no value. The return inside the also block exits the
     * whole function, so the final null is reached only in that case. Without an :active entry
     * both colours are the same, and the list gives one colour in every state.
     */
    private fun createColorStateList(parameter: String) : ColorStateList? {
        styleInfo.stylesheet.getStyle(parameter)?.also {
            val color = Colour.parse(it)
            val colorActive = styleInfo.stylesheet.getStyle("$parameter:active")?.let {
                Colour.parse(it)
            } ?: color

            AppLogger.logMessage("StyleableCheckButton", "$parameter -> $color")
            AppLogger.logMessage("StyleableCheckButton", "$parameter:active -> $colorActive")

            // ColorStateList uses the first row whose states all match, so the order matters. A
            // checked but disabled button gets the active colour from the first row, and a focused
            // unchecked one gets it from the second. A disabled, unfocused button gets the base
            // colour, and the empty last row catches everything else.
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
            this.setTextSize(TypedValue.COMPLEX_UNIT_SP, StyleableView2.STYLER.scaledSize(it.toFloat(), context))
        }

        createColorStateList("text-color")?.also {
            this.setTextColor(it)
            AppLogger.logMessage("StyleableCheckButton", "TEXT -> $it")
        }

        createColorStateList("background-color")?.also {
            // The background is replaced by the switch_bg drawable, which is then coloured per
            // state through backgroundTintList.
            this.background = ContextCompat.getDrawable(context, com.zenrania.changers.allianz.R.drawable.switch_bg)
            this.backgroundTintList = it
            AppLogger.logMessage("StyleableCheckButton", "BACKGROUND -> $it")
        }

        stylesheet.getStyle("font-variant")?.also {
            // Values not listed here fall back to the regular font, the same as "regular".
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

    override fun setText(text: CharSequence?, type: BufferType?) {
        if (BuildConfig.DEBUG_DP) {
            super.setText("${NumberFormatter.formatFloat(ViewUtils.buttonTextSizeDp(this))} $text", type)
        }
        else {
            super.setText(text, type)
        }
    }

    /**
     * Styling is applied once here, so later stylesheet changes need another call to apply.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()

        apply()
    }
}

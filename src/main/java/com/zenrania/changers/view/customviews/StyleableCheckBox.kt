/*
 * Gives an AppCompat checkbox an appearance driven by a stylesheet. Construction reads XML
 * attributes through StyleableView2 (skipped in the layout editor), and onFinishInflate then calls
 * apply, which passes this view and its styleInfo stylesheet to the companion apply. The companion
 * sets a property only when its key has a value, so keys that are absent leave the inflated look
 * unchanged.
 */
package com.zenrania.changers.view.customviews

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.CheckBox
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.widget.CompoundButtonCompat
import com.zenrania.changers.BuildConfig
import com.zenrania.changers.R
import com.zenrania.changers.domain.model.theming.Colour
import com.zenrania.changers.domain.model.theming.Stylesheet
import com.zenrania.changers.view.shared.AppTypefaces
import com.zenrania.changers.view.shared.ViewUtils
import com.zenrania.changers.view.shared.ViewUtils.toColorStateList
import com.zenrania.commonclient.format.NumberFormatter
import com.zenrania.commonclient.stylesheet.StyleInfo
import com.zenrania.commonclient.stylesheet.StyleableView2

class StyleableCheckBox(context: Context, attrs: AttributeSet?) :
    AppCompatCheckBox(context, attrs), StyleableView2 {

    override val styleInfo = StyleInfo()

    init {
        initAttributes(context, attrs, 0)
    }

    private fun initAttributes(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        // In layout editor previews the attribute read is skipped, so apply later runs with
        // whatever stylesheet StyleInfo starts with.
        if (isInEditMode)
            return

        readAttributes(attrs, context, defStyleAttr, R.styleable.StyleableCheckBox, 1, 0)
    }

    companion object {
        /**
         * This works on any CheckBox, not only this class, so plain checkboxes can be styled with
         * the same keys. Each key is looked up on its own and applied in this order.
         */
        fun apply(checkBox: CheckBox, stylesheet: Stylesheet) {
            stylesheet.getStyle("text-size")?.also {
                // The value is parsed with toFloat, so a non-numeric string throws
                // NumberFormatException out of apply. The scaled result is set in sp units.
                checkBox.setTextSize(
                    TypedValue.COMPLEX_UNIT_SP,
                    StyleableView2.STYLER.scaledSize(it.toFloat(), checkBox.context)
                )
            }

            stylesheet.getStyle("text-color")?.also {
                val c = Colour.parse(it)
                checkBox.setTextColor(c.asInt)
            }

            stylesheet.getStyle("background-color")?.also {
                val c = Colour.parse(it)
                checkBox.setBackgroundColor(c.asInt)
            }

            stylesheet.getStyle("tint-color")?.also {
                val c = Colour.parse(it)
                // The same colour tints both the check mark and any compound drawables.
                CompoundButtonCompat.setButtonTintList(checkBox, c.toColorStateList())
                checkBox.compoundDrawableTintList = c.toColorStateList()
            }

            stylesheet.getStyle("font-variant")?.also {
                // Any value not listed here falls back to regularFont.
                checkBox.typeface = when(it) {
                    "regular" -> AppTypefaces.instance.regularFont
                    "bold" -> AppTypefaces.instance.boldFont
                    "medium" -> AppTypefaces.instance.mediumFont
                    "regular_condensed" -> AppTypefaces.instance.condensedFont
                    else -> AppTypefaces.instance.regularFont
                }
            }
        }
    }

    override fun apply() = Companion.apply(this, styleInfo.stylesheet)

    /**
     * onFinishInflate runs only for views inflated from XML, so a checkbox built in code gets no
     * styling until apply is called on it.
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
        // When DEBUG_DP is set, every text assignment, including later ones, is shown with the
        // formatted ViewUtils.buttonTextSizeDp value and a space in front. For example, "Accept"
        // shows as "14 Accept" if that value formats as 14.
        if (BuildConfig.DEBUG_DP) {
            super.setText("${NumberFormatter.formatFloat(ViewUtils.buttonTextSizeDp(this))} $text", type)
        }
        else {
            super.setText(text, type)
        }
    }
}

/*
 * Styles a number picker from the stylesheet after XML inflation. init reads attributes into
 * styleInfo, and onFinishInflate calls styleSelf. styleSelf applies the background, then hands the
 * picker and its stylesheet to the companion function applyPickerStyle. That function turns text
 * size, text colour and font variant into arguments for the picker's changeText call, so any other
 * picker can be styled the same way from any stylesheet.
 */
package com.zenrania.changers.view.customviews

import android.content.Context
import android.util.AttributeSet
import android.widget.NumberPicker
import com.zenrania.changers.R
import com.zenrania.changers.domain.model.theming.Colour
import com.zenrania.changers.domain.model.theming.Stylesheet
import com.zenrania.changers.view.shared.AppTypefaces
import com.zenrania.commonclient.stylesheet.StyleInfo
import com.zenrania.commonclient.stylesheet.StyleableView2

class StyleableNumberPicker(
        context: Context,
        attrs: AttributeSet?)
    : NumberPicker(context, attrs), StyleableView2 {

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
                R.styleable.StyleableNumberPicker,
                1,
                0
        )
    }

    fun styleSelf() {
        applyBackground(this)

        applyPickerStyle(this, styleInfo.stylesheet)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        styleSelf()
    }

    companion object {

        /**
         * Works on any NumberPicker and stylesheet. A missing size or colour is passed as null. A
         * missing or unknown font variant falls back to regularFont.
         */
        fun applyPickerStyle(picker: NumberPicker, stylesheet: Stylesheet) {
            // toFloat throws NumberFormatException on a non-numeric text-size instead of giving
            // null.
            val size = stylesheet.getStyle("text-size")?.toFloat()
            // text-color:active is preferred over text-color. With both present the active colour
            // is used, and with only text-color that colour is used.
            val textColor = (stylesheet.getStyle("text-color:active") ?: stylesheet.getStyle("text-color"))
                    ?.let { Colour.parse(it).asInt }
            val typeface = when(stylesheet.getStyle("font-variant")) {
                "regular" -> AppTypefaces.instance.regularFont
                "regular_condensed" -> AppTypefaces.instance.condensedFont
                "bold" -> AppTypefaces.instance.boldFont
                "medium" -> AppTypefaces.instance.mediumFont
                else -> AppTypefaces.instance.regularFont
            }

            // The size is passed as read from the stylesheet, without scaling.
            picker.changeText(size, typeface, textColor)
        }
    }

}

/*
 * A MaterialButton styled from a stylesheet: XML attributes are read into styleInfo at
 * construction, and applyTo runs after inflation. applyTo lives in the companion, so any
 * MaterialButton can get the same text size, text and background colour lists and font. A debug
 * build flag makes setText prefix the label with the button's text size in dp.
 */
package com.zenrania.changers.view.customviews

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.TextView
import com.zenrania.changers.BuildConfig
import com.zenrania.changers.R
import com.zenrania.changers.domain.model.theming.Colour
import com.zenrania.changers.domain.model.theming.Stylesheet
import com.zenrania.changers.view.shared.AppTypefaces
import com.zenrania.changers.view.shared.ViewUtils
import com.zenrania.commonclient.format.ChangersLogger
import com.zenrania.commonclient.format.NumberFormatter
import com.zenrania.commonclient.stylesheet.StyleInfo
import com.zenrania.commonclient.stylesheet.StyleableView2
import com.google.android.material.button.MaterialButton

class StyleableButton(context: Context, attrs: AttributeSet?) : MaterialButton(context, attrs), StyleableView2 {
    override val styleInfo = StyleInfo()

    init {
        initStyle(context, attrs, 0)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        applyStyle()
    }

    private fun initStyle(context: Context, attrs: AttributeSet?, defStyle: Int) {
        // In the layout editor preview the attributes are skipped, and styleInfo keeps its
        // defaults.
        if (isInEditMode) return
        val styleAbleRes = R.styleable.StyleableButton
        readAttributes(attrs, context, defStyle, styleAbleRes, 1, 0)
    }

    fun applyStyle() {
        applyTo(this, styleInfo.stylesheet)
    }

    override fun setText(text: CharSequence?, type: TextView.BufferType?) {
        // With the flag on, a label "Go" is shown as the formatted dp size, a space, then Go.
        if (BuildConfig.DEBUG_DP) {
            val fontSizeText = "${NumberFormatter.formatFloat(ViewUtils.buttonTextSizeDp(this))} $text"
            super.setText(fontSizeText, type)
        }
        else super.setText(text, type)
    }

    companion object {
        /**
         * Returns null when key is absent, so the caller leaves that colour alone. The pressed
         * colour comes from key + ":pressed", e.g. text-color:pressed, and reuses the normal
         * colour when that entry is absent. States are matched in order: pressed and focused take
         * the pressed colour, while disabled and every other state take the normal one.
         */
        private fun buildColorList(key: String, stylesheet: Stylesheet): ColorStateList? {
            val normal = stylesheet.getStyle(key)
            if (normal != null) {
                val normalColour: Colour = Colour.parse(normal)

                val push = stylesheet.getStyle(key + ":pressed")
                val pressColour: Colour = if (null != push) {
                    Colour.parse(push)
                } else {
                    normalColour
                }

                ChangersLogger.logMessage("StyleableButton", "$key -> $normalColour")
                ChangersLogger.logMessage("StyleableButton", "$key:pressed -> $pressColour")

                return ColorStateList(
                    arrayOf(
                        intArrayOf(android.R.attr.state_pressed),
                        intArrayOf(android.R.attr.state_focused),
                        intArrayOf(-android.R.attr.state_enabled),
                        intArrayOf()
                    ),
                    intArrayOf(
                        pressColour.asInt,
                        pressColour.asInt,
                        normalColour.asInt,
                        normalColour.asInt
                    )
                )

            } else {
                return null
            }
        }

        fun applyTo(materialButton: MaterialButton, stylesheet: Stylesheet) {
            // Clearing the state list animator removes the elevation animation the button would
            // otherwise run on press.
            materialButton.stateListAnimator = null

            val fontSizeStyle = stylesheet.getStyle("text-size")
            if (fontSizeStyle != null) {
                // toFloat throws NumberFormatException on a non-numeric text-size. The parsed
                // value is scaled by the shared styler and then applied as sp.
                val fontSize: Float = StyleableView2.STYLER.scaledSize(
                    fontSizeStyle.toFloat(), materialButton.context
                )
                materialButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize)
            }

            val textColorStateList = buildColorList("text-color", stylesheet)
            if (textColorStateList != null) {
                materialButton.setTextColor(textColorStateList)
                ChangersLogger.logMessage("StyleableButton", "TEXT -> $textColorStateList")
            }

            val bgColorStateList = buildColorList("background-color", stylesheet)
            if (bgColorStateList != null) {
                // A tint list recolours the existing background drawable for each state instead of
                // replacing it.
                materialButton.backgroundTintList = bgColorStateList
                ChangersLogger.logMessage("StyleableButton", "BACKGROUND -> $bgColorStateList")
            }

            val fontVariant = stylesheet.getStyle("font-variant")
            if (fontVariant != null) {
                // Unknown variants map to the regular font.
                val typeface = when (fontVariant) {
                    "regular_condensed" -> AppTypefaces.instance.condensedFont
                    "medium" -> AppTypefaces.instance.mediumFont
                    "bold" -> AppTypefaces.instance.boldFont
                    "regular" -> AppTypefaces.instance.regularFont
                    else -> AppTypefaces.instance.regularFont
                }

                materialButton.typeface = typeface
            }
        }
    }
}

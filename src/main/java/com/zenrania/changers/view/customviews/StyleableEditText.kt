/*
 * Styles a Material text input field from a stylesheet once it is inflated from XML. The init
 * block reads the view's attributes into styleInfo and resets the horizontal padding.
 * onFinishInflate then calls applyStyle, which takes text size, text and hint colours, icon tint,
 * background tint and font from styleInfo.stylesheet. buildColorStateList turns a stylesheet
 * colour, or its ":active" variant, into a ColorStateList for the text and the background. When
 * the DEBUG_DP flag is set, setText puts the current text size in front of every text.
 */
package com.zenrania.changers.view.customviews

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.TextView
import androidx.core.graphics.drawable.DrawableCompat
import com.zenrania.changers.BuildConfig
import com.zenrania.changers.R
import com.zenrania.changers.domain.model.theming.Colour
import com.zenrania.changers.view.shared.AppTypefaces
import com.zenrania.changers.view.shared.ViewUtils
import com.zenrania.commonclient.format.NumberFormatter
import com.zenrania.commonclient.stylesheet.StyleInfo
import com.zenrania.commonclient.stylesheet.StyleableView2
import com.google.android.material.textfield.TextInputEditText

class StyleableEditText(
        context: Context,
        attrs: AttributeSet?)
    : TextInputEditText(context, attrs), StyleableView2 {

    override val styleInfo = StyleInfo()

    init {
        readAttributes(context, attrs, 0)
    }

    // todo simplify
    private fun buildColorStateList(parameter: String): ColorStateList? {

        val factory: Colour.Companion = Colour.Companion
        var colour: Colour?

        colour = factory.parse(styleInfo.stylesheet.getStyle(parameter) ?: return null)
        // Returns null when the stylesheet has no entry for parameter. A "$parameter:active" entry
        // replaces the base colour outright, and the focused and default states share one colour.
        // For example, text-color X with text-color:active Y gives Y in every state.
        val colorActive = styleInfo.stylesheet.getStyle("$parameter:active")

        colour = when {
            colorActive != null -> factory.parse(colorActive)
            else -> colour
        }

        val states = arrayOf(
                intArrayOf(android.R.attr.state_focused),
                intArrayOf()
        )

        val colours = intArrayOf(
                colour.asInt,
                colour.asInt
        )

        return colour.let { ColorStateList(states, colours) }
    }

    @Suppress("SameParameterValue")
    private fun readAttributes(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        // In the layout editor nothing is read and the padding is left as declared.
        if (isInEditMode) { return; }

        readAttributes(
attrs,
                context,
                defStyleAttr,
                R.styleable.StyleableEditText,
                1,
                0
        )

        // Horizontal padding is dropped and the bottom padding copies the top, so top 12px and
        // bottom 8px become 0, 12, 0, 12.
        val paddingTop = this.paddingTop
        setPadding(0, paddingTop, 0, paddingTop)
    }

    private fun applyStyle() {

        // The background tint is cleared first, so the field stays transparent unless
        // background-color below sets a tint list.
        backgroundTintList = ColorStateList.valueOf(Color.TRANSPARENT)

        val stylesheet = styleInfo.stylesheet

        stylesheet.getStyle("text-size")?.let {
            // toFloat throws NumberFormatException for a non-numeric text-size. The scaled value
            // is applied in sp units.
            val sizeFloat = it.toFloat()
            val size = StyleableView2.STYLER.scaledSize(sizeFloat, context)

            setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
        }

        stylesheet.getStyle("text-color")?.let {
            val textColour = Colour.parse(it)

            // The hint uses the same colour passed through withAlpha(0.6).
            val hintTextColour = textColour.withAlpha(0.6)

            setHintTextColor(ViewUtils.toColorStateList(hintTextColour))
            setTextColor(ViewUtils.toColorStateList(textColour))
        }

        // Runs after the plain text-color block, so a text-color:active entry replaces the text
        // colour set above. The hint keeps the colour derived from the base text-color.
        buildColorStateList("text-color")?.let {
            setTextColor(it)
        }

        stylesheet.getStyle("icon-color")?.let {
            val colour = Colour.parse(it)
            // Each compound drawable that is present is tinted directly, and the tint list is also
            // set on the view's compound drawable tint.
            compoundDrawables.filterNotNull().forEach { drawable ->
                DrawableCompat.setTint(drawable, colour.asInt)
            }

            setCompoundDrawableTintList(ViewUtils.toColorStateList(colour))
        }

        buildColorStateList("background-color")?.let {
            setBackgroundTintList(it)
        }

        stylesheet.getStyle("font-variant")?.let {
            val tree = AppTypefaces.instance
            // Unknown or misspelled variants fall back to the regular font.
            val font = when(it) {
                "regular" -> tree.regularFont
                "regular_condensed" -> tree.condensedFont
                "bold" -> tree.boldFont
                "medium" -> tree.mediumFont
                else -> tree.regularFont
            }

            setTypeface(font)
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        // onFinishInflate runs only for views inflated from XML, so an instance built in code is
        // never styled.
        applyStyle()
    }

    override fun setText(text: CharSequence?, type: TextView.BufferType?) {

        // debug builds prefix the text with its size in dp
        if (BuildConfig.DEBUG_DP) {
            val sizeText = NumberFormatter.formatWholeFloat(ViewUtils.textViewTextSizeDp(this))
            // The prefix becomes part of the stored text. A null text shows as the word null after
            // the size.
            super.setText("$sizeText $text", type)
        } else {
            super.setText(text, type)
        }
    }

    private companion object
}

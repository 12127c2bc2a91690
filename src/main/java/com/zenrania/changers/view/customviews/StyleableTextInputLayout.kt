/*
 * Sets a Material text input layout's outline, hint, end icon and font from the stylesheet after
 * XML inflation. init reads attributes with textInputStyle as the default style attribute, then
 * onFinishInflate runs applyStyle. Line and icon colours fall back to the background-color of the
 * shared ".line" stylesheet. buildColorStateList builds the hint colour and softens translucent
 * colours.
 */
package com.zenrania.changers.view.customviews

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import com.zenrania.changers.allianz.R
import com.zenrania.changers.domain.model.theming.Colour
import com.zenrania.changers.view.shared.AppTypefaces
import com.zenrania.changers.view.shared.ViewUtils
import com.zenrania.commonclient.stylesheet.StyleInfo
import com.zenrania.commonclient.stylesheet.StyleableView2
import com.zenrania.commonclient.stylesheet.Stylesheets
import com.google.android.material.textfield.TextInputLayout
import kotlin.math.roundToInt

class StyleableTextInputLayout(
        context: Context,
        attrs: AttributeSet?)
    : TextInputLayout(context, attrs), StyleableView2 {

    override val styleInfo = StyleInfo()

    init {
        readAttributes(context, attrs, R.attr.textInputStyle)
    }

    private fun buildColorStateList(parameter: String): ColorStateList? {

        val factory: Colour.Companion = Colour.Companion
        var colour: Colour?

        colour = factory.parse(styleInfo.stylesheet.getStyle(parameter) ?: return null)
        // Any translucent colour is passed through withAlpha(0.6), while opaque ones are left as
        // they are. For example, alpha 128 goes through withAlpha and alpha 255 is kept. The
        // focused and default states share the result.
        val alpha = when {
            colour.alpha < 255 -> 0.6
            else -> null
        }

        colour = when {
            alpha != null -> colour.withAlpha(alpha)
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
        if (isInEditMode) { return; }

        readAttributes(
attrs,
                context,
                defStyleAttr,
                com.zenrania.changers.R.styleable.StyleableTextInputLayout,
                1,
                0
        )
    }

    private fun applyStyle() {

        // getDimension gives pixels, which are rounded to the nearest int. The value is used for
        // both the normal and the focused stroke, so the outline width does not change on focus.
        val strokeWidthDp = resources.getDimension(R.dimen.divider_height).roundToInt()

        val backupLineColour = Stylesheets.getStylesheet(".line").getStyle("background-color")
        val stylesheet = styleInfo.stylesheet

        boxStrokeWidth = strokeWidthDp
        boxStrokeWidthFocused = strokeWidthDp
        isHintAnimationEnabled = true


        buildColorStateList("text-color")?.let {
            // Sets the same colour for the focused hint and the resting hint.
            hintTextColor = it
            defaultHintTextColor = it
        }

        stylesheet.getStyle("text-color")?.let {
            val colour = Colour.parse(it)
            // This end icon tint is replaced below whenever icon-color or the .line fallback
            // exists. For example, with no icon-color but a .line background-color, the icon takes
            // the line colour.
            setEndIconTintList(ViewUtils.toColorStateList(colour))
        }

        stylesheet.getStyle("font-variant")?.let {
            val tree = AppTypefaces.instance
            val font = when(it) {
                "regular" -> tree.regularFont
                "regular_condensed" -> tree.condensedFont
                "bold" -> tree.boldFont
                "medium" -> tree.mediumFont
                else -> tree.regularFont
            }

            typeface = font
        }

        (stylesheet.getStyle("line-color") ?: backupLineColour)?.let { string ->
            setBoxStrokeColorStateList(ViewUtils.toColorStateList(Colour.parse(string)))
        }

        (stylesheet.getStyle("icon-color") ?: backupLineColour)?.let { string ->
            setEndIconTintList(ViewUtils.toColorStateList(Colour.parse(string)))
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        applyStyle()
    }

    private companion object
}

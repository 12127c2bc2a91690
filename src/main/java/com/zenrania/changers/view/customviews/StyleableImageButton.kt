/*
 * Sets an image button's background and icon tints from the stylesheet. init reads attributes into
 * styleInfo and onFinishInflate runs applyStyle. applyStyle asks buildColorStateList for tint
 * lists that react to presses and logs each resulting list through AppLogger.
 */
package com.zenrania.changers.view.customviews

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageButton
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.ViewCompat
import com.zenrania.changers.R
import com.zenrania.changers.domain.model.theming.Colour
import com.zenrania.commonclient.format.AppLogger
import com.zenrania.commonclient.stylesheet.StyleInfo
import com.zenrania.commonclient.stylesheet.StyleableView2

class StyleableImageButton(
        context: Context,
        attrs: AttributeSet?)
    : AppCompatImageButton(context, attrs), StyleableView2 {

    override val styleInfo = StyleInfo()

    init {
        readAttributes(context, attrs, 0)
    }

    // todo simplify
    private fun buildColorStateList(parameter: String): ColorStateList? {
        val factory: Colour.Companion = Colour.Companion
        var colour: Colour
        var pressed: Colour

        colour = factory.parse(styleInfo.stylesheet.getStyle(parameter) ?: return null)
        // A missing "$parameter:pressed" entry falls back to the base colour, so pressed and
        // normal look the same.
        pressed = styleInfo.stylesheet.getStyle("$parameter:pressed")?.let { factory.parse(it) } ?: colour

        AppLogger.logMessage("StyleableImageButton", "$parameter -> $colour")
        AppLogger.logMessage("StyleableImageButton", "$parameter:pressed -> $pressed")

        // ColorStateList takes the first state set that matches, so the order matters. A pressed
        // or focused button gets the pressed colour, a disabled one gets the base colour, and the
        // empty set catches every other case.
        val states = arrayOf(
                intArrayOf(android.R.attr.state_pressed),
                intArrayOf(android.R.attr.state_focused),
                intArrayOf(-android.R.attr.state_enabled),
                intArrayOf()
        )

        val mixed = intArrayOf(
                pressed.asInt,
                pressed.asInt,
                colour.asInt,
                colour.asInt
        )

        return colour.let { ColorStateList(states, mixed) }
    }

    @Suppress("SameParameterValue")
    private fun readAttributes(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        if (isInEditMode) { return; }

        readAttributes(
attrs,
                context,
                defStyleAttr,
                R.styleable.StyleableImageButton,
                1,
                0
        )
    }

    private fun applyStyle() {

        // Removing the state list animator drops the default press elevation animation.
        stateListAnimator = null
        // Without a background-color entry the tint becomes transparent instead of keeping the
        // theme's tint.
        buildColorStateList("background-color")?.let {
            ViewCompat.setBackgroundTintList(this, it)
            AppLogger.logMessage("StyleableImageButton", "BACKGROUND -> $it")
        }
                ?: run { ViewCompat.setBackgroundTintList(this, ColorStateList.valueOf(Color.TRANSPARENT)) }

        buildColorStateList("icon-color")?.let {
            drawable?.let { drawable -> DrawableCompat.setTintList(drawable, it) }

            AppLogger.logMessage("StyleableImageButton", "IMAGE TINT -> $it")
        }

        // Runs after icon-color, so tint-color wins when both entries exist. With no drawable set,
        // neither tint is applied.
        buildColorStateList("tint-color")?.let {
            drawable?.let { drawable -> DrawableCompat.setTintList(drawable, it) }

            AppLogger.logMessage("StyleableImageButton", "IMAGE TINT -> $it")
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        applyStyle()
    }

    private companion object
}

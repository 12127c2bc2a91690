/*
 * Tints a progress bar with the stylesheet's primary colour once it is inflated from XML.
 * applyStyle reads primary, paints the indeterminate drawable with it through tintDrawable, and
 * sets a white overlay tint on the progress background. With no primary entry the bar keeps its
 * theme look.
 */
package com.zenrania.changers.view.customviews

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.AttributeSet
import android.widget.ProgressBar
import androidx.annotation.ColorInt
import com.zenrania.changers.domain.model.theming.Colour
import com.zenrania.commonclient.stylesheet.StyleInfo
import com.zenrania.commonclient.stylesheet.StyleableView2

class StyleableProgressBar(
        context: Context,
        attrs: AttributeSet?)
    : ProgressBar(context, attrs), StyleableView2 {

    override val styleInfo = StyleInfo("color")

    private fun tintDrawable(drawable: Drawable, @ColorInt color: Int) {
        // BlendModeColorFilter exists from API 29; older releases use the deprecated PorterDuff
        // call. SRC_ATOP keeps the drawable's own alpha and replaces its colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            drawable.colorFilter = BlendModeColorFilter(color, BlendMode.SRC_ATOP)
        } else {
            @Suppress("DEPRECATION")
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
        }
    }

    private fun applyStyle() {

        when (val primary = styleInfo.stylesheet.getStyle("primary")) {
            null -> {
                return
            }
            else -> {
                val colour = Colour.parse(primary)
                indeterminateDrawable?.also {
                    tintDrawable(it, colour.asInt)
                }

                // Only the indeterminate drawable takes the primary colour. The progress track
                // gets a white tint in OVERLAY mode.
                progressBackgroundTintList = ColorStateList.valueOf(Color.WHITE)
                progressBackgroundTintMode = PorterDuff.Mode.OVERLAY
            }
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        applyStyle()
    }

}

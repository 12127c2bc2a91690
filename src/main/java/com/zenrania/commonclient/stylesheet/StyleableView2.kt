package com.zenrania.commonclient.stylesheet

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import com.zenrania.changers.domain.model.theming.Colour
import com.zenrania.commonclient.view.shared.FontCreator

/**
 * A view that takes its look from the app's stylesheet. The layout names the view's classes
 * (selectors of the stylesheet) and may add inline declarations; [styleInfo] holds both.
 */
interface StyleableView2 {

    val styleInfo: StyleInfo

    /**
     * Reads the style attributes of the view: at [classIndex] of [styleAbleRes] a space separated
     * list of selectors, at [inlineIndex] inline declarations ("text-color: #fff; text-size: 14")
     * that win over the selectors' values.
     */
    fun readAttributes(
        attrs: AttributeSet?,
        context: Context,
        defStyleAttr: Int,
        styleAbleRes: IntArray,
        classIndex: Int,
        inlineIndex: Int
    ) {
        Stylesheets.init(context)
        val typedArray = context.obtainStyledAttributes(attrs, styleAbleRes, defStyleAttr, 0)
        try {
            typedArray.getString(classIndex)?.let { classes ->
                styleInfo.setClassNames(classes.split(' ').filter { it.isNotBlank() })
            }
            typedArray.getString(inlineIndex)?.let { declarations ->
                styleInfo.inline = Stylesheets.parseDeclarations(declarations)
            }
        } finally {
            typedArray.recycle()
        }
    }

    /** Styles the view; views with more than a background override it. */
    fun apply() = applyBackground(this as View)

    /** Sets the stylesheet's "background-color" on [view]; without it the background stays. */
    fun applyBackground(view: View) {
        styleInfo.stylesheet.getStyle("background-color")?.let {
            view.setBackgroundColor(Colour.parse(it).asInt)
        }
    }

    companion object STYLER {

        /** The screen width, in dp, that the stylesheet's sizes are given for. */
        private const val DESIGN_WIDTH_DP = 360f

        /**
         * Scales a stylesheet size to the screen: on screens narrower than the design width the
         * size shrinks in proportion, on wider ones it stays as given.
         */
        @JvmStatic
        fun scaledSize(size: Float, context: Context): Float {
            val widthDp = context.resources.configuration.smallestScreenWidthDp
            if (widthDp <= 0 || widthDp >= DESIGN_WIDTH_DP) return size
            return size * widthDp / DESIGN_WIDTH_DP
        }

        /** The typeface of a stylesheet "font-variant"; unknown variants give the light font. */
        @JvmStatic
        fun resolveTypeface(fonts: FontCreator, variant: String): Typeface = when (variant) {
            "regular_condensed" -> fonts.condensedFont
            "medium" -> fonts.mediumFont
            "bold" -> fonts.boldFont
            else -> fonts.regularFont
        }

        /** As [resolveTypeface], or null when no variant is given. */
        @JvmStatic
        fun typefaceFor(fonts: FontCreator, variant: String?): Typeface? =
            variant?.let { resolveTypeface(fonts, it) }
    }
}

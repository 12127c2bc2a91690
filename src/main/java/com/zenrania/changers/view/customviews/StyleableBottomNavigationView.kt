/*
 * A BottomNavigationView whose item text colour, icon tint and font come from the stylesheet held
 * in styleInfo. Construction reads the XML attributes into styleInfo, and onFinishInflate then
 * applies the stylesheet. The font is pushed down to every descendant TextView. A reflective
 * lookup of the platform's system font map serves only to name typefaces in log lines.
 */
package com.zenrania.changers.view.customviews

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import com.zenrania.changers.R
import com.zenrania.changers.domain.model.theming.Colour
import com.zenrania.changers.view.shared.AppTypefaces
import com.zenrania.commonclient.format.ChangersLogger
import com.zenrania.commonclient.stylesheet.StyleInfo
import com.zenrania.commonclient.stylesheet.StyleableView2
import com.google.android.material.bottomnavigation.BottomNavigationView

class StyleableBottomNavigationView(
    context: Context, attrs: AttributeSet?
) : BottomNavigationView(context, attrs), StyleableView2 {

    override val styleInfo = StyleInfo()
    /**
     * Filled on first use from sSystemFontMap, whose getter repeats the reflection and logging
     * every time it is read.
     */
    private val systemFontMap: Map<String, Typeface> by lazy { sSystemFontMap }

    init {
        initStyleable(context, attrs, 0)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        applyStylesheet()
    }

    private fun buildColorStateList(
        inactiveColour: Colour, activeColour: Colour
    ): ColorStateList {
        // Entries are matched top to bottom and the first match wins. Checked or focused items get
        // the active colour, and disabled items get the inactive one. The empty array matches any
        // state, so it must stay last as the fallback. A checked but disabled item therefore shows
        // the active colour.
        return ColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_checked),
                intArrayOf(android.R.attr.state_focused),
                intArrayOf(-android.R.attr.state_enabled),
                intArrayOf()
            ),
            intArrayOf(
                activeColour.asInt,
                activeColour.asInt,
                inactiveColour.asInt,
                inactiveColour.asInt
            )
        )
    }

    private fun initStyleable(context: Context, attrs: AttributeSet?, defStyle: Int) {
        // In the layout editor preview no attributes are read, and styleInfo keeps its defaults.
        if (isInEditMode) return
        val styleAbleRes = R.styleable.StyleableBottomNavigationView
        readAttributes(attrs, context, defStyle, styleAbleRes, 1, 0)
    }

    private fun Typeface.findFontNames(): List<String> {
        val fontNames = mutableListOf<String>()
        // Reverse lookup that collects every name mapped to this typeface. The result is empty
        // when the reflection failed or nothing matches.
        for (entry in systemFontMap) {
            if (entry.value == this) fontNames.add(entry.key)
        }
        return fontNames
    }

    /**
     * Walks the tree depth-first by recursion: it handles the first view, then that view's
     * children, then the rest of the sequence. For siblings [A, B] where A holds [T1, T2], the
     * order is A, T1, T2, B.
     */
    private fun applyTypeface(childSequence: Sequence<View>, typeface: Typeface) {
        if (childSequence.count() < 1) return

        val child = childSequence.first()
        if (child is TextView) {
            ChangersLogger.logMessage("StyleableBottomNavigationView",
             "${child} is a TextView! Applying typeface $typeface (${typeface.findFontNames().joinToString(", ")}})")
            child.typeface = typeface
        }

        if (child is ViewGroup) applyTypeface(child.children, typeface)
        applyTypeface(childSequence.drop(1), typeface)
    }

    fun applyStylesheet() {
        applyBackground(this)
        val stylesheet = styleInfo.stylesheet

        val inactiveColour = stylesheet.getStyle("text-color")
        if (inactiveColour != null) {
            // Without a text-color:active entry, both states use text-color. Without text-color
            // itself, the existing item colours are left unchanged.
            val activeColour = stylesheet.getStyle("text-color:active") ?: inactiveColour
            itemTextColor = buildColorStateList(
                Colour.parse(inactiveColour), Colour.parse(activeColour)
            )
        }

        val inactiveIconColour = stylesheet.getStyle("icon-color")
        if (inactiveIconColour != null) {
            val activeIconColour = stylesheet.getStyle("icon-color:active") ?: inactiveIconColour
            itemIconTintList = buildColorStateList(
                Colour.parse(inactiveIconColour), Colour.parse(activeIconColour)
            )
        }

        val fontVariant = stylesheet.getStyle("font-variant")
        if (fontVariant != null) {
            // An unknown variant falls back to the regular font.
            val typeface = when (fontVariant) {
                "regular_condensed" -> AppTypefaces.instance.condensedFont
                "medium" -> AppTypefaces.instance.mediumFont
                "bold" -> AppTypefaces.instance.boldFont
                "regular" -> AppTypefaces.instance.regularFont
                else -> AppTypefaces.instance.regularFont
            }

            applyTypeface(children, typeface)
        }
    }

    /**
     * Reads Typeface's private static sSystemFontMap field by reflection; the instance passed to
     * get plays no part for a static field. Any exception, such as a missing field, leaves the
     * empty map, so callers see no names instead of a crash.
     */
    internal val sSystemFontMap: Map<String, Typeface>
        get() {
            var fontMap: Map<String, Typeface> = mutableMapOf()
            try {
                val typeface = Typeface.create(Typeface.DEFAULT, 0)
                val field = Typeface::class.java.getDeclaredField("sSystemFontMap")
                field.isAccessible = true
                val fontNamesMap = field.get(typeface)
                @Suppress("UNCHECKED_CAST")
                fontMap = fontNamesMap as Map<String, Typeface>
                for (entry in fontMap) {
                    ChangersLogger.logMessage("FontMap", "${entry.key} ---> ${entry.value}")
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            return fontMap
        }
}

package com.zenrania.changers.view.customviews

import android.graphics.ColorFilter
import android.widget.TextView
import androidx.core.graphics.drawable.DrawableCompat

/**
 * Tints the compound drawable at [index] of [view] (start, top, end, bottom) with [colorFilter]
 * and [color]; posted to the view, it runs after the menu item has its icon.
 */
class IconTintTask(
    private val view: TextView,
    private val index: Int,
    private val colorFilter: ColorFilter,
    private val color: Int
) : Runnable {
    override fun run() {
        view.compoundDrawables[index]?.let {
            it.colorFilter = colorFilter
            DrawableCompat.setTint(it, color)
        }
    }
}

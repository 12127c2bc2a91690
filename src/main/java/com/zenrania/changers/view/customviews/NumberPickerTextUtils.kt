/*
 * Restyles a NumberPicker's numbers by reaching its private selector-wheel Paint through
 * reflection, then updating its EditText children and a StyleableTextView with id text1. Each of
 * size, colour and typeface is applied only when it is non-null.
 */
package com.zenrania.changers.view.customviews

import android.graphics.Paint
import android.graphics.Typeface
import android.util.TypedValue
import android.widget.EditText
import android.widget.NumberPicker
import androidx.annotation.ColorInt
import com.zenrania.changers.R
import com.zenrania.changers.view.shared.ViewUtils

fun NumberPicker.changeText(
    textSize: Float?,
    typeface: Typeface?,
    @ColorInt textColor: Int?
) {
    try {
        // If the field cannot be found or read, the matching catch block ends the styling and only
        // invalidate runs.
        val selectorWheelPaintField = javaClass.getDeclaredField("mSelectorWheelPaint")
        selectorWheelPaintField.setAccessible(true)


        val paint = selectorWheelPaintField.get(this) as Paint

        textSize?.let {
            // The wheel Paint takes pixels, so the sp value is converted here, while the EditText
            // children take it as sp directly.
            paint.setTextSize(ViewUtils.spToPx(context, it).toFloat())
            for (i in 0 until getChildCount()) {
                val child = getChildAt(i)
                if (child is EditText) {
                    child.setTextSize(TypedValue.COMPLEX_UNIT_SP, it)
                }
            }

            val text1 = findViewById<StyleableTextView>(R.id.text1)
            text1.setTextSize(it)
        }
        textColor?.let {
            paint.setColor(it)
            val text1 = findViewById<StyleableTextView>(R.id.text1)
            text1.setTextColor(it)
        }
        typeface?.let {
            paint.typeface = it
            val text1 = findViewById<StyleableTextView>(R.id.text1)
            text1.setTypeface(it)
        }
    } catch (e: NoSuchFieldException) {

    } catch (e: IllegalAccessException) {

    } catch (e: IllegalArgumentException) {

    }

    // Redraws the wheel so the changed Paint shows.
    invalidate()

}

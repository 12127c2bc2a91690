/*
 * Toggle button whose stylesheet colours are turned into state lists, so checked or focused states
 * show the active variant. The styles are applied once inflation finishes.
 */
package com.zenrania.changers.view.customviews

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatToggleButton
import com.zenrania.changers.R
import com.zenrania.changers.domain.model.theming.Colour
import com.zenrania.changers.view.shared.AppTypefaces
import com.zenrania.commonclient.format.AppLogger
import com.zenrania.commonclient.stylesheet.StyleInfo
import com.zenrania.commonclient.stylesheet.StyleableView2

class StyleableToggleButton constructor(context: Context, attrs: AttributeSet?) :
	  AppCompatToggleButton(context, attrs), StyleableView2 {

	override val styleInfo = StyleInfo()

	init {
		initStyling(context, attrs, 0)
	}

	private fun initStyling(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
		if (!isInEditMode) {
			readAttributes(
attrs, context, defStyleAttr,
				R.styleable.StyleableToggleButton, 1, 0
			)
		}
	}

	/**
	 * Returns null when the base colour is missing, and the :active colour falls back to the base.
	 * For example, setting only text-color gives one colour for every state.
	 */
	private fun resolveColorStateList(parameter: String): ColorStateList? {
		val color = styleInfo.stylesheet.getStyle(parameter)?.let {
			Colour.parse(it)
		} ?: return null
		val colorActive = styleInfo.stylesheet.getStyle("$parameter:active")?.let {
			Colour.parse(it)
		} ?: color

		AppLogger.log(TAG, "$parameter -> $color")
		AppLogger.log(TAG, "$parameter:active -> $colorActive")
		// ColorStateList takes the first state set that matches, so the order matters. A checked,
		// disabled button gets the active colour, and the empty set must stay last because it
		// matches everything.
		val states =
			arrayOf(
				intArrayOf(android.R.attr.state_checked),
				intArrayOf(android.R.attr.state_focused),
				intArrayOf(-android.R.attr.state_enabled),
				intArrayOf()
			)
		val colors = intArrayOf(
			/* checked */ colorActive.asInt,
			/* focused */ colorActive.asInt,
			/* disabled */ color.asInt,
			/* ordinary */ color.asInt
		)
		return ColorStateList(states, colors)
	}

	fun applyStyles() {
		styleInfo.stylesheet.let { stylesheet ->
			stylesheet.getStyle("text-size")?.let {
				setTextSize(TypedValue.COMPLEX_UNIT_SP, StyleableView2.scaledSize(it.toFloat(), context))
			}
			resolveColorStateList("text-color")?.let {
				setTextColor(it)
				AppLogger.log(TAG, "TEXT -> $it")
			}
			resolveColorStateList("background-color")?.let {
				// The same list tints both the button drawable and the background.
				buttonTintList = it
				backgroundTintList = it

				AppLogger.log(TAG, "BACKGROUND -> $it")
			}
			// Unlike StyleableTextView, the typeface changes only when font-variant is present.
			stylesheet.getStyle("font-variant")?.let {
				typeface = StyleableView2.resolveTypeface(AppTypefaces, it)
			}
		}
	}

	override fun onFinishInflate() {
		super.onFinishInflate()
		applyStyles()
	}

	private companion object {
		private const val TAG = "StyleableToggleButton"
	}

}

/*
 * Plain view whose only styling is a background colour. Stylesheet attributes are read at
 * construction, outside edit mode, and applied when inflation finishes.
 */
package com.zenrania.changers.view.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.zenrania.changers.R
import com.zenrania.changers.domain.model.theming.Colour
import com.zenrania.commonclient.format.AppLogger
import com.zenrania.commonclient.stylesheet.StyleInfo
import com.zenrania.commonclient.stylesheet.StyleableView2

class StyleableView constructor(context: Context, attrs: AttributeSet?) :
	View(context, attrs), StyleableView2 {

	override val styleInfo = StyleInfo()
	
	init {
		initStyling(context, attrs, 0)
	}
	
	private fun initStyling(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
		if (!isInEditMode) {
			readAttributes(
attrs, context, defStyleAttr,
				R.styleable.StyleableView, 1, 0
			)

		}
	}
	
	fun applyBackgroundColor() {
		// The raw value is logged even when it is absent. The background is set only when
		// background-color exists; otherwise the XML or default background stays.
		styleInfo.stylesheet.let { stylesheet ->
			stylesheet.getStyle("background-color").also { AppLogger.log("StyleableView", "background-color: $it") }?.let {
				setBackgroundColor(Colour.parse(it).asInt)
			}
		}
	}


	override fun onFinishInflate() {
		super.onFinishInflate()
		applyBackgroundColor()
	}
}

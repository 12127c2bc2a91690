/*
 * Text view that reads stylesheet attributes at construction and applies its background and
 * stylesheet rules once inflation finishes. The static applyStylesheet maps text-size, the text
 * colours, icon-color and font-variant onto any TextView, so other views can reuse it.
 */
package com.zenrania.changers.view.customviews

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.widget.TextViewCompat
import com.zenrania.changers.BuildConfig
import com.zenrania.changers.R
import com.zenrania.changers.domain.model.theming.Colour
import com.zenrania.changers.domain.model.theming.Stylesheet
import com.zenrania.changers.view.shared.AppTypefaces
import com.zenrania.changers.view.shared.ViewUtils
import com.zenrania.commonclient.format.NumberFormatter
import com.zenrania.commonclient.stylesheet.StyleInfo
import com.zenrania.commonclient.stylesheet.StyleableView2

class StyleableTextView constructor(context: Context, attrs: AttributeSet?) :
	AppCompatTextView(context, attrs), StyleableView2 {

	override val styleInfo = StyleInfo()

	init {
		initStyling(context, attrs, 0)
	}

	private fun initStyling(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
		// Layout-editor previews skip attribute reading and keep the default StyleInfo.
		if (!isInEditMode) {
			readAttributes(
attrs, context, defStyleAttr,
				R.styleable.StyleableTextView, 1, 0
			)
		}
	}

	fun applyStyles() {
		applyBackground(this)
		applyStylesheet(this, styleInfo.stylesheet)
	}

	override fun onFinishInflate() {
		super.onFinishInflate()
		applyStyles()
	}

	override fun setText(text: CharSequence?, type: TextView.BufferType?) {
		// With the DEBUG_DP build flag on, every text is prefixed with the current text size in
		// dp, such as 14 followed by a space and the text.
		if (BuildConfig.DEBUG_DP) {
			super.setText("${NumberFormatter.formatFloat(ViewUtils.pxToDp(context, textSize))} $text", type)
		} else {
			super.setText(text, type)
		}
	}

	companion object {

		fun applyStylesheet(textView: TextView, stylesheet: Stylesheet) {
			stylesheet.getStyle("text-size")?.let {
				textView.setTextSize(
					TypedValue.COMPLEX_UNIT_SP,
					StyleableView2.scaledSize(it.toFloat(), textView.context)
				)
			}
			// The active colour wins, and text-color is read only when text-color:active is
			// absent. This works because the first block returns a non-null Unit.
			stylesheet.getStyle("text-color:active")?.let { style ->
				textView.setTextColor(Colour.parse(style).asInt)
				textView.setLinkTextColor(Colour.parse(style).asInt)
				
			}  ?: stylesheet.getStyle("text-color")?.let { style ->
				textView.setTextColor(Colour.parse(style).asInt)
				textView.setLinkTextColor(Colour.parse(style).asInt)
				
			}
			// Tints each compound drawable present now, and also sets a tint list so that
			// drawables set later get the same colour.
			stylesheet.getStyle("icon-color")?.let { style ->
				val colour = Colour.parse(style)
				val drawables = textView.compoundDrawables
				drawables.filterNotNull().forEach { drawable ->
					DrawableCompat.setTint(drawable, colour.asInt)
				}
				TextViewCompat.setCompoundDrawableTintList(textView, ViewUtils.toColorStateList(colour))
				
			}
			// An unknown or missing font-variant falls back to regular, so a typeface is always
			// set. For example, "bold" maps to AppTypefaces.bold.
			val font = stylesheet.getStyle("font-variant")?.let { style ->
					 when (style) {
						"regular_condensed" -> AppTypefaces.regularCondensed
						"medium" -> AppTypefaces.medium
						"bold" -> AppTypefaces.bold
						"regular" -> AppTypefaces.regular
						else -> AppTypefaces.regular
					}
				} ?: AppTypefaces.regular
			textView.setTypeface(font)
		}
	}
}

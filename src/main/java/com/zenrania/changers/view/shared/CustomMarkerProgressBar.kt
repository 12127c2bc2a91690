/*
 * Draws a horizontal bar whose filled part runs from min up to a progress value, with an optional
 * marker drawable at the progress point and text labels for the progress, min and max values. The
 * constructor reads the XML attributes into backing fields, then measures the label text and
 * computes the geometry once. Each public setter that affects the values re-clamps progress,
 * re-measures text and recomputes layout, which requests a new measure and redraw. onDraw
 * recomputes the geometry from the current size before painting the bar, fill, marker and labels.
 * onMeasure sizes the view from the measured text widths and from totalHeight, which does not
 * depend on the view's size.
 */
package com.zenrania.changers.view.shared

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.text.TextPaint
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View

import androidx.annotation.ColorInt
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat

import com.sydalio.android.Sydalio
import com.zenrania.changers.R
import com.zenrania.commonclient.format.ChangersLogger
import com.zenrania.commonclient.format.NumberFormatter

import kotlin.math.roundToInt

class CustomMarkerProgressBar(context: Context, attrs: AttributeSet) : View(context, attrs) {
	private var topPadding = 0
	private var barWidth = 0

	private var barAreaHeight = 0
	private var barTop = 0f


	private var barBottom = 0f
	/**
	 * X where the filled part of the bar ends, in view pixels, derived in updateLayout.
	 */
	private var progressX = 0f
	private var markerLeft = 0f
	private var markerTop = 0f
	private var markerBottom = 0f
	private var markerRight = 0f
	/**
	 * Left x of the progress label; updateLayout moves it right of the marker when it would start
	 * inside the left padding.
	 */
	private var markerTextX = 0f

	/**
	 * Vertical extent of bar, marker and label rows; it does not depend on the view's size, so the
	 * minimum height can be known before the first layout.
	 */
	private var totalHeight = 0f
	private var roundValues = false
	private var leftPadding = 0
	private var rightPadding = 0
	private var bottomPadding = 0
	private var progressTextWidth = 0f
	private var textHeight = 0f
	private var minTextWidth = 0f
	private var maxTextWidth = 0f
	private var maxTextColor = 0
	private var minTextColor = 0
	private var textPadding = 0f
	private var drawablePadding = 0f

	private var textSize = 12f
	@ColorInt
	var textColor = Color.BLACK
	private var _max = 100f
	var max: Float
		get() = _max
		set(value) {
			_max = value
			// Clamping runs before measuring, so the measured label width matches the clamped
			// value that will be drawn.
			clampProgress()
			updateTextMetrics()
			updateLayout()
		}
	var barBackgroundColor = Color.DKGRAY
		set(value) {
			field = value
			invalidate()
		}
	private var _foregroundColor = Color.BLUE
	var foregroundColor: Int
		get() = _foregroundColor
		set(value) {
			// Besides storing the color, this re-runs clamping, text measurement and layout, which
			// triggers a new measure and redraw.
			_foregroundColor = value
			clampProgress()
			updateTextMetrics()
			updateLayout()
		}
	private var barThickness = 2f

	private var _progressAtBottom = false
	var progressAtBottom: Boolean
		get() = _progressAtBottom
		set(value) {
			// Only text is re-measured here; the geometry catches up when onDraw calls
			// updateLayout.
			_progressAtBottom = value
			updateTextMetrics()
		}
	private var showProgressLabel = true
	private var showMinLabel = true
	private var showMaxLabel = true
	/**
	 * Applied in onDraw as a MULTIPLY color filter. The filter is built while mColorFilter is null
	 * and reused after that.
	 */
	var drawableTint: Int? = null
	private var _unit = ""
	var unit: String
		get() = _unit
		set(value) {
			_unit = value
			updateTextMetrics()
		}
	private var label = ""
	private var _progress = 0f
	var progress: Float
		get() = _progress
		set(value) {
			_progress = value
			clampProgress()
			updateTextMetrics()
			updateLayout()
		}
	private var _usePercent = false
	var usePercent: Boolean
		get() = _usePercent
		set(value) {
			_usePercent = value
			clampProgress()
			updateTextMetrics()
			updateLayout()
		}
	private var _drawableAlignment: DrawableAlignment = DrawableAlignment.CENTER
	var drawableAlignment: DrawableAlignment
		get() = _drawableAlignment
		set(value) {
			_drawableAlignment = value
			clampProgress()
			updateTextMetrics()
			updateLayout()
		}
	private var _overlapBar = false
	var overlapBar: Boolean
		get() = _overlapBar
		set(value) {
			_overlapBar = value
			clampProgress()
			updateTextMetrics()
			updateLayout()
		}


	private var _markerDrawable: Drawable? = null
	var markerDrawable: Drawable?
		get() = _markerDrawable
		set(value) {
			_markerDrawable = value
			clampProgress()
			updateTextMetrics()
			updateLayout()
		}


	private var _min = 0f
	var min: Float
		get() = _min
		set(value) {
			_min = value
			clampProgress()
			updateTextMetrics()
			updateLayout()
		}

	private var textPaint: TextPaint = TextPaint(Paint.ANTI_ALIAS_FLAG or Paint.LINEAR_TEXT_FLAG)
	/**
	 * Created in readAttributes, so onDraw reaches it through let.
	 */
	private var barPaint: Paint? = null
	var mColorFilter: ColorFilter? = null


	private fun clampProgress() {
		// If min is above max, the result is min. With min 0 and max 100, a progress of 150
		// becomes 100 and -5 becomes 0.
		_progress = Math.max(Math.min(_progress, max), min)
	}





	private fun formatValue(value: Float): String {
		// The percentage is the value's offset from min against the range width, and is 0 when
		// max is not above min, which avoids dividing by zero. With min 0 and max 200, a value of
		// 50 gives 25; with min 20 and max 100, a value of 20 gives 0.
		val percent = if (max > min) (value - min) * 100f / (max - min) else 0f
		// roundValues chooses formatFloat over formatWholeFloat; percent mode formats the
		// percentage instead of the raw value and adds " %".
		return when {
			usePercent && roundValues -> "${NumberFormatter.formatFloat(percent)} %"
			usePercent -> "${NumberFormatter.formatWholeFloat(percent)} %"
			roundValues -> NumberFormatter.formatFloat(value)
			else -> NumberFormatter.formatWholeFloat(value)
		}
	}

	private fun loadMarkerDrawable(thisAttrs: TypedArray): Drawable? {

		// A resource id of 0 means the attribute is absent, so no marker is shown.
		val drawableId = thisAttrs.getResourceId(R.styleable.CustomMarkerProgressBar_markerDrawable, 0)
		return if (drawableId != 0) {
			ContextCompat.getDrawable(context, drawableId)
		} else {
			null
		}

	}

	/**
	 * Fills the backing fields directly, so the setters' clamping and relayout do not run partway
	 * through. Once both arrays are recycled, the paint is set up and text and layout are computed
	 * once.
	 */
	private fun readAttributes(attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) {
		val baseAttrs: TypedArray = context.obtainStyledAttributes(attrs,
			R.styleable.CustomProgressBar,  defStyleAttr, defStyleRes)
		val thisAttrs: TypedArray = context.obtainStyledAttributes(attrs,
			R.styleable.CustomMarkerProgressBar,  defStyleAttr, defStyleRes)

		// -1 marks a literal string. For a resource, its entry name is passed to
		// Sydalio.getString as the key, and a null result becomes "".
		val labelResId = thisAttrs.getResourceId(R.styleable.CustomMarkerProgressBar_label, -1)
		label = Sydalio.getString(if (labelResId == -1) {
			thisAttrs.getString(R.styleable.CustomMarkerProgressBar_label)
		} else {
			val resourceName = thisAttrs.resources.getResourceEntryName(labelResId)
			resourceName
		}, "") ?: ""
		_progress = thisAttrs.getFloat(R.styleable.CustomMarkerProgressBar_progress, 0f)
		_min = thisAttrs.getFloat(R.styleable.CustomMarkerProgressBar_min, 0f)
		_max = thisAttrs.getFloat(R.styleable.CustomMarkerProgressBar_max, 100f)
		_progressAtBottom = thisAttrs.getBoolean(R.styleable.CustomMarkerProgressBar_progressAtBottom, false)
		_usePercent = thisAttrs.getBoolean(R.styleable.CustomMarkerProgressBar_usePercent, false)
		// The unit is resolved only when the attribute is present, the same way as the label;
		// otherwise it stays empty.
		_unit = if (thisAttrs.hasValue(R.styleable.CustomMarkerProgressBar_unit)) {
			val unitResId = thisAttrs.getResourceId(R.styleable.CustomMarkerProgressBar_unit, -1)
			Sydalio.getString(if (unitResId == -1) {
				thisAttrs.getString(R.styleable.CustomMarkerProgressBar_unit)
			} else {
				val resourceName = thisAttrs.resources.getResourceEntryName(unitResId)
				resourceName
			}, "") ?: ""
		} else {
			""
		}
		// If reading fails, the error is logged and the 12f already in the field is kept; the same
		// pattern covers the other dimensions below.
		try {
			textSize = baseAttrs.getDimension(R.styleable.CustomProgressBar_textSize, 12f)
		} catch (e: Exception) {
			ChangersLogger.logError(CustomMarkerProgressBar::class.simpleName, "TEXTSIZE", e)
		}
		// With no textColor attribute this is 0, which is a fully transparent color.
		textColor = thisAttrs.getColor(R.styleable.CustomMarkerProgressBar_textColor, 0)
		// fromCode throws if the stored code is not 1, 2 or 4.
		_drawableAlignment = DrawableAlignment.fromCode(thisAttrs.getInt(R.styleable.CustomMarkerProgressBar_drawableAlignment, DrawableAlignment.CENTER.code))
		_overlapBar = thisAttrs.getBoolean(R.styleable.CustomMarkerProgressBar_overlapBar, false)
		showProgressLabel = thisAttrs.getBoolean(R.styleable.CustomMarkerProgressBar_showProgressLabel, true)
		showMinLabel = thisAttrs.getBoolean(R.styleable.CustomMarkerProgressBar_showMin, true)
		showMaxLabel = thisAttrs.getBoolean(R.styleable.CustomMarkerProgressBar_showMax, true)
		_markerDrawable = loadMarkerDrawable(thisAttrs)
		barBackgroundColor = baseAttrs.getColor(R.styleable.CustomProgressBar_barBackgroundColor, 0)
		_foregroundColor = thisAttrs.getColor(R.styleable.CustomMarkerProgressBar_colorForeground, 0)
		try {
			barThickness = baseAttrs.getDimension(R.styleable.CustomProgressBar_barThickness, 10f)
		} catch (e: Exception) {
			ChangersLogger.logError(CustomMarkerProgressBar::class.simpleName, "THICKNESS", e)
		}
		try {
			drawablePadding = thisAttrs.getDimension(R.styleable.CustomMarkerProgressBar_drawablePadding, 0f)
		} catch (e: Exception) {
			ChangersLogger.logError(CustomMarkerProgressBar::class.simpleName, "DRAWABLE PADDING", e)
		}
		try {
			textPadding = thisAttrs.getDimension(R.styleable.CustomMarkerProgressBar_textPadding, 10f)
		} catch (e: Exception) {
			ChangersLogger.logError(CustomMarkerProgressBar::class.simpleName, "TEXT PADDING", e)
		}
		roundValues = if (thisAttrs.hasValue(R.styleable.CustomMarkerProgressBar_roundValues)) {
			thisAttrs.getBoolean(R.styleable.CustomMarkerProgressBar_roundValues, false)
		} else {
			false
		}
		// The max and min labels fall back to textColor when they have no color of their own.
		maxTextColor = if (thisAttrs.hasValue(R.styleable.CustomMarkerProgressBar_maxTextColor)) {
			thisAttrs.getColor(R.styleable.CustomMarkerProgressBar_maxTextColor, textColor)
		} else {
			textColor
		}
		minTextColor = if (thisAttrs.hasValue(R.styleable.CustomMarkerProgressBar_minTextColor)) {
			thisAttrs.getColor(R.styleable.CustomMarkerProgressBar_minTextColor, textColor)
		} else {
			textColor
		}
		// drawableTint stays null without this attribute, and then onDraw applies no filter.
		if (thisAttrs.hasValue(R.styleable.CustomMarkerProgressBar_drawableTint)) {
			drawableTint = thisAttrs.getColor(R.styleable.CustomMarkerProgressBar_drawableTint, 0)
		}
		// Both arrays are read fully before they are recycled, because a recycled TypedArray must
		// not be used again.
		baseAttrs.recycle()
		thisAttrs.recycle()

		barPaint = Paint()
		barPaint?.color = barBackgroundColor

		textPaint.color = textColor
		textPaint.textAlign = Paint.Align.LEFT

		// width and height are still 0 here, so the geometry is provisional until onDraw
		// recomputes it; totalHeight is already correct.
		updateTextMetrics()
		updateLayout()
	}

	private fun updateTextMetrics() {
		val boldTypeDace =
			AppTypefaces.instance.getCondensedFont()
		textPaint.typeface = boldTypeDace
		textPaint.textSize = textSize
		textPaint.color = textColor

		// In percent mode no unit is added to the measured text.
		progressTextWidth = textPaint.measureText(if (usePercent) formatProgressValue() else appendUnit(formatProgressValue()))
		val fontMetrics = textPaint.fontMetrics
		// ascent is negative, so this is the full line height; an ascent of -11 and a descent of 3
		// give 14.
		textHeight = fontMetrics.descent - fontMetrics.ascent

		maxTextWidth = textPaint.measureText(if (usePercent) formatMaxValue() else appendUnit(formatMaxValue()))
		minTextWidth = textPaint.measureText(if (usePercent) formatMinValue() else appendUnit(formatMinValue()))
		// The suggested minimum size depends on these widths, so a new measure pass is requested.
		requestLayout()
		invalidate()
	}

	private fun formatMaxValue(): String {
		return formatValue(max)
	}

	private fun formatMinValue(): String {
		return formatValue(min)
	}

	private fun formatProgressValue(): String {
		return formatValue(progress)
	}

	/**
	 * Derives all bar, marker and label coordinates from the padding, the current size and the
	 * measured text; onDraw calls it on every frame.
	 */
	private fun updateLayout() {
		leftPadding = paddingLeft
		topPadding = paddingTop
		rightPadding = paddingRight
		bottomPadding = paddingBottom
		val fullWidth = width - paddingLeft - paddingRight
		// This is the space reserved for the marker: the full drawable width for LEFT, half for
		// CENTER, none for RIGHT. A 24px marker with 4px padding under CENTER takes 16, so a 300px
		// view with 10px side padding gets a bar 264 wide.
		val xOffsetLeft = when (drawableAlignment) {
			DrawableAlignment.LEFT -> drawablePadding.roundToInt() + (markerDrawable?.intrinsicWidth ?: 0)
			DrawableAlignment.CENTER -> drawablePadding.roundToInt() + ((markerDrawable?.intrinsicWidth ?: 0) / 2)
			DrawableAlignment.RIGHT -> 0
		}
		barWidth = fullWidth - xOffsetLeft
		barAreaHeight = height - paddingTop - paddingBottom

		var heightOffset = 0f
		if (markerDrawable != null) {
			heightOffset = markerDrawable!!.intrinsicHeight.toFloat()
		}
		// A bottom progress label adds its row to the marker height; a top label shares that space
		// and takes the larger. With a 24px marker, textHeight 14 and textPadding 10, the top case
		// gives 24 and the bottom case gives 48.
		if (showProgressLabel && progressAtBottom) {
			heightOffset += textHeight + textPadding
		} else if (showProgressLabel && !progressAtBottom) {
			heightOffset = maxOf(heightOffset, textHeight + textPadding)
		}

		// One more text row is added for the labels under the bar, when any are shown.
		val markerTextHeight = barThickness + heightOffset + when {
			progressAtBottom && (showMaxLabel || showMinLabel || showProgressLabel) -> textHeight + textPadding
			!progressAtBottom && (showMaxLabel || showMinLabel) -> textHeight + textPadding
			else -> 0f
		}
		totalHeight = markerTextHeight
		// The content block is centered in the padded height, then moved down by the space above
		// the bar. With height 100, no padding, totalHeight 60 and heightOffset 24, barTop is 20 +
		// 24 = 44.
		barTop = paddingTop + (barAreaHeight - totalHeight) / 2 + heightOffset

		barBottom = barTop + barThickness
		// Linear mapping from the value range to the bar; with leftPadding 10, range 0..100,
		// progress 25 and barWidth 264 this gives 10 + 66 = 76.
		progressX = (leftPadding + (progress - min) / (max - min) * barWidth).toFloat()
		if (markerDrawable == null) {
			// Without a marker the progress label is centered on the progress point.
			markerTextX = progressX - progressTextWidth / 2
		} else {
			// LEFT puts the marker right of the progress point, CENTER centers it on that point,
			// and RIGHT ends it at the point without going below x 0.
			markerLeft = when (drawableAlignment) {
				DrawableAlignment.LEFT -> progressX + drawablePadding
				DrawableAlignment.CENTER -> progressX - markerDrawable!!.intrinsicWidth / 2
				DrawableAlignment.RIGHT -> maxOf(
					progressX - markerDrawable!!.intrinsicWidth,
					0f
				)
			}
			markerRight = markerLeft + markerDrawable!!.intrinsicWidth
			// The marker sits drawablePadding above the bar top, or above the bar bottom when
			// overlapBar is set, so that it covers the bar.
			markerTop =
				(if (overlapBar) barBottom else barTop) - markerDrawable!!.intrinsicHeight - drawablePadding
			markerBottom = (if (overlapBar) barBottom else barTop) - drawablePadding
			// A bottom label is centered on the progress point. For LEFT the label ends at the
			// point; otherwise it sits textPadding left of the marker.
			markerTextX = (if (progressAtBottom) {
				progressX - progressTextWidth / 2
			} else if (drawableAlignment == DrawableAlignment.LEFT) {
				progressX - progressTextWidth
			} else {
				markerLeft - progressTextWidth - textPadding
			})
		}
		// When the label would start inside the left padding, it is moved right of the marker;
		// markerRight holds the last marker layout, 0 if none.
		if (markerTextX < paddingLeft) markerTextX = markerRight + drawablePadding
	}

	private fun appendUnit(value: String): String {
		return if (!TextUtils.isEmpty(unit)) "$value $unit" else value
	}

	override fun getSuggestedMinimumHeight(): Int {

		val height =  totalHeight.toInt()
		return height + paddingTop + paddingBottom
	}

	/**
	 * The width is the padding, the max and min labels, the wider of the progress label and
	 * marker, and two text paddings. Labels of 30, 40 and 20, a 24px marker and textPadding 10
	 * give 110.
	 */
	override fun getSuggestedMinimumWidth(): Int {
		return (paddingStart + maxTextWidth + Math.max(progressTextWidth, markerDrawable?.intrinsicWidth?.toFloat()
			?: 0f) +  (2 * textPadding) + minTextWidth + paddingEnd).toInt()
	}

	override fun onDraw(canvas: Canvas) {
		super.onDraw(canvas)
		// Geometry is recomputed here because the size is final only after layout, and some
		// setters do not relayout.
		updateLayout()
		if (drawableTint != null && markerDrawable != null) {
			if (mColorFilter == null) {
				mColorFilter = PorterDuffColorFilter(drawableTint!!, PorterDuff.Mode.MULTIPLY)
			}
			markerDrawable!!.colorFilter = mColorFilter
		}

		barPaint?.color = barBackgroundColor
		barPaint?.let {
			// The full-width background is drawn first, and the fill drawn after it covers the
			// part up to progressX.
			canvas.drawRect(leftPadding.toFloat(), barTop,
				(leftPadding + barWidth).toFloat(), barBottom, it)
		}

		barPaint?.color = foregroundColor
		barPaint?.let {
			canvas.drawRect(leftPadding.toFloat(), barTop, progressX, barBottom, it)
		}

		markerDrawable?.let { markerDrawable ->
			markerDrawable.setBounds(
				markerLeft.toInt(),
				markerTop.toInt(),
				markerRight.toInt(),
				markerBottom.toInt()
			)
			markerDrawable.draw(canvas)
		}

		if (showProgressLabel) {
			textPaint.color = textColor
			val progressText = appendUnit(formatProgressValue())
			// Below the bar, subtracting the ascent puts the text top textPadding under the bar;
			// above it, the descent ends textPadding over barTop.
			canvas.drawText(
				progressText,
				markerTextX,
				if (progressAtBottom) barBottom + textPadding - textPaint.fontMetrics.ascent else barTop - textPadding - textPaint.fontMetrics.descent,
				textPaint
			)
		}


		if (showMinLabel) {
			textPaint.color = minTextColor
			val minText = appendUnit(formatMinValue())
			canvas.drawText(minText, leftPadding.toFloat(), barBottom + textPadding - textPaint.fontMetrics.ascent, textPaint)
		}

		if (showMaxLabel) {
			textPaint.color = maxTextColor
			val maxText = appendUnit(formatMaxValue())
			// The max label is right-aligned using the width measured in updateTextMetrics.
			canvas.drawText(maxText, width - rightPadding - maxTextWidth, barBottom + textPadding - textPaint.fontMetrics.ascent, textPaint)
		}

	}

	override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec)

		// resolveSize keeps the suggested size unless the spec is EXACTLY, and caps it for
		// AT_MOST.
		val computedWidth = resolveSize(suggestedMinimumWidth, widthMeasureSpec)
		val computedHeight = resolveSize(suggestedMinimumHeight, heightMeasureSpec)

		setMeasuredDimension(computedWidth, computedHeight)
	}

	enum class DrawableAlignment (val code: Int) {
		LEFT(1), CENTER(2), RIGHT(4);

		companion object {
			fun fromCode(i: Int) : DrawableAlignment {
				// first throws NoSuchElementException when no constant has the code.
				return values().first {
					it.code == i
				}
			}
		}

	}

	init {
		// This block follows every property initializer, so textPaint and the defaults exist
		// before readAttributes uses them.
		readAttributes(attrs, 0,0)
	}

	companion object {
		init {
			// This runs once, when the class is first loaded and before any instance is built. It
			// enables AppCompat vector loading from resources for the marker drawable.
			AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
		}
	}

}

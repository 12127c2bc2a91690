/*
 * Draws a horizontal bar whose zero point sits at an icon placed inside the min..max range. The
 * bar grows right for positive progress and left for negative progress, and a text label shows the
 * formatted value. Setting min, max or progress requests a new layout. onLayout then places the
 * icon with computeIconBounds and passes the bar and text to layoutPositive, layoutNegative or
 * layoutZero, chosen by the sign of progress, using the children's measured sizes.
 */
package com.zenrania.changers.view.challenge.progressbar

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import coil.Coil
import coil.clear
import coil.request.ImageRequest
import com.sydalio.android.Sydalio
import com.zenrania.changers.allianz.R
import com.zenrania.changers.view.customviews.StyleableTextView
import com.zenrania.changers.view.shared.ViewUtils
import com.zenrania.commonclient.format.NumberFormatter
import com.zenrania.commonclient.stylesheet.ColourResolver
import kotlin.math.roundToInt

/**
 * JvmOverloads generates the one-, two- and three-argument constructors that View inflation calls.
 */
class ChallengeWidgetProgressBar @JvmOverloads constructor(
        context: Context,
        attributeSet: AttributeSet? = null,
        style: Int = 0
) : FrameLayout(context, attributeSet, style) {

    /**
     * Assigned in init, so every property setter below can use these child views.
     */
    private val iconView: ImageView
    private val textView: StyleableTextView
    private val barView: View

    /**
     * Which part of the icon is placed at the zero point of the progress bar range
     *
     * Is interpreted as follows:
     *   - <0: right edge of icon
     *   - =0: center of icon
     *   - >0: left edge of icon
     */
    var pivot: Int = 0

    /**
     * Changing the range does not re-check progress. Set min and max before progress, because
     * progress's setter checks against the current range.
     */
    var min: Float = 0f
        set(value) {
            field = value
            refreshLayout()
        }

    var max: Float = 100f
        set(value) {
            field = value
            refreshLayout()
        }

    var icon: Drawable? = null
        set(value) {
            field = value
            // Loads the drawable into iconView through Coil's shared image loader; null clears the
            // view instead.
            if (value != null) Coil.imageLoader(iconView.context).enqueue(ImageRequest.Builder(iconView.context).data(value).target(iconView).build())
            else iconView.clear()
        }

    var progress: Float = 0f
        set(value) {
            // Throws IllegalArgumentException outside min..max. While the range stays unchanged,
            // this keeps min below 0 when progress is negative and max above 0 when it is
            // positive, so the layout divisions never divide by zero.
            require(value >= min && value <= max) { "progress($value) must be in range min($min)..max($max)" }
            field = value
            // For zero and negative values every minus sign is removed from the formatted text, so
            // -25 is shown without its sign.
            if (value > 0) {
                Sydalio.setText(textView, valueFormatter(context, value))
            } else {
                Sydalio.setText(textView, valueFormatter(context, value).replace("-", ""))
            }
            refreshLayout()
        }

    /**
     * Read only by progress's setter, so replacing it changes the text on the next progress
     * assignment.
     */
    var valueFormatter: (Context, Float) -> String = { _, value -> NumberFormatter.formatFloat(value) }

    /**
     * Kotlin initializers bypass custom setters, so this default is not applied to textView until
     * the property is assigned. barClass below works the same way.
     */
    var textClass: String = ".challenge-widget-bar-distance-value"
        set(value) {
            field = value
            textView.styleInfo.setClassNames(listOf(value))
            textView.applyStyles()
        }

    var barClass: String = ".challenge-widget-my-saving-bar"
        set(value) {
            field = value
            barView.backgroundTintList =
                    ViewUtils.toColorStateList(ColourResolver.getBackgroundColour(value))
        }

    init {
        // Attaches the inflated layout to this FrameLayout, so the lookups below search its
        // children.
        val view = LayoutInflater.from(context).inflate(R.layout.view_challenge_progress, this, true)
        iconView = view.findViewById(R.id.view_challenge_progress_icon)
        textView = view.findViewById(R.id.view_challenge_progress_text)
        barView = view.findViewById(R.id.view_challenge_progress_bar)
    }

    // positioning the icon

    private fun computeIconBounds(left: Int, right: Int): Pair<Int, Int> {
        // Equal min and max would divide by zero, so the range falls back to 1.
        val range = if (max == min) 1f else max - min
        val innerWidth = right - left
        // x of the value zero, measured from 0. For example, width 200 with min -50 and max 150
        // gives 200 / 200 * 50 = 50.
        val valueX = (innerWidth / range * (0 - min)).roundToInt()
        val width = iconView.measuredWidth
        // With a 40px icon and pivot 0 the offset is 20, so the bounds in that example are 30..70.
        val offset = when {
            pivot > 0 -> 0
            pivot == 0 -> width / 2
            else -> width
        }
        val computedLeft = valueX - offset
        val computedRight = computedLeft + width
        return computedLeft to computedRight
    }

    // positioning the bar & the text

    private fun layoutNegative(left: Int, bottom: Int, top: Int, iconLeft: Int, iconRight: Int) {
        val innerLeft = left + paddingLeft + ((layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0)
        val barWidthUnscaled = iconLeft - innerLeft
        // Scales the space left of the icon by progress / min. Both are negative, so the outer
        // minus makes the width positive: progress -25, min -50 and 30px of space give 15px.
        val barWidth = -(progress * barWidthUnscaled / (0f - min)).toInt()

        val leftBarLeft = iconLeft - barWidth
        val leftBarRight = iconRight
        barView.layout(leftBarLeft, 0, leftBarRight, bottom)

        val textWidth = textView.measuredWidth
        val textHeight = textView.measuredHeight
        val leftTextOffset = ViewUtils.dpToPx(context, 10)
        // If the bar cannot fit the text plus 10dp on each side, the text goes left of the bar;
        // otherwise it sits 10dp inside the bar's left end.
        val textIsOutsideBar = leftTextOffset * 2 + textWidth > barWidth
        val leftTextLeft = if (textIsOutsideBar) leftBarLeft - textWidth - leftTextOffset else leftBarLeft + leftTextOffset
        val leftTextTop = (bottom - top - textHeight) / 2
        val leftTextRight = leftTextLeft + textWidth
        val leftTextBottom = leftTextTop + textHeight
        textView.layout(leftTextLeft, leftTextTop, leftTextRight, leftTextBottom)
    }

    private fun layoutPositive(right: Int, bottom: Int, top: Int, iconLeft: Int, iconRight: Int) {
        val innerRight = right - ((layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin ?: 0) - paddingRight
        val barWidthUnscaled = innerRight - iconRight
        // Scales the space right of the icon by progress / max: 50 of 100 over 120px gives 60px.
        val barWidth = (progress * barWidthUnscaled / (max - 0f)).toInt()

        val rightBarLeft = iconLeft
        val rightBarRight = iconRight + barWidth
        barView.layout(rightBarLeft, 0, rightBarRight, bottom)

        val textWidth = textView.measuredWidth
        val textHeight = textView.measuredHeight
        val rightTextOffset = ViewUtils.dpToPx(context, 10)
        // True when the bar is wider than the text plus 10dp on each side. In that case the text
        // sits inside the bar's right end; otherwise it starts 10dp past that end.
        val textIsOutsideBar = rightTextOffset * 2 + textWidth < barWidth
        val rightTextLeft = if (textIsOutsideBar) rightBarRight - textWidth - rightTextOffset else rightBarRight + rightTextOffset
        val rightTextTop = (bottom - top - textHeight) / 2
        val rightTextRight = rightTextLeft + textWidth
        val rightTextBottom = rightTextTop + textHeight
        textView.layout(rightTextLeft, rightTextTop, rightTextRight, rightTextBottom)
    }

    private fun layoutZero(bottom: Int, top: Int, iconLeft: Int, iconRight: Int) {
        // With zero progress the bar covers only the icon.
        barView.layout(iconLeft, 0, iconRight, bottom)

        val textWidth = textView.measuredWidth
        val textHeight = textView.measuredHeight
        val targetTextOffset = ViewUtils.dpToPx(context, 10)
        // The text goes toward the bound with the larger magnitude, and a tie goes right.
        // Otherwise its left edge is set 10dp before the icon's left edge.
        val isRightTarget = Math.abs(max) >= Math.abs(min)
        val rightTextLeft = if (isRightTarget) iconRight + targetTextOffset else iconLeft - targetTextOffset
        val rightTextTop = (bottom - top - textHeight) / 2
        val rightTextRight = rightTextLeft + textWidth
        val rightTextBottom = rightTextTop + textHeight
        textView.layout(rightTextLeft, rightTextTop, rightTextRight, rightTextBottom)
    }

    // slightly scary layouting

    private fun refreshLayout() {
        // requestLayout reruns measurement and onLayout; invalidate schedules a redraw.
        requestLayout()
        invalidate()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // FrameLayout positions the children first, and the layout calls below then override those
        // positions.
        super.onLayout(changed, left, top, right, bottom)

        // left and right are in parent coordinates. computeIconBounds uses only their difference.
        val innerLeft = left + paddingLeft + ((layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0)
        val innerRight = right - paddingRight - ((layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin ?: 0)
        val (iconLeft, iconRight) = computeIconBounds(innerLeft, innerRight)

        val innerBottom = bottom - top - paddingBottom - ((layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0)
        // The icon spans from the top down to the height minus bottom padding and margin.
        iconView.layout(iconLeft, 0, iconRight, innerBottom)

        // children are laid out relative to this view, so the height is passed as bottom and 0 as top
        when {
            // The width is passed as right so that layoutPositive works in this view's own
            // coordinates.
            progress > 0f -> layoutPositive(right - left, bottom - top, 0, iconLeft, iconRight)
            progress < 0f -> layoutNegative(0, bottom - top, 0, iconLeft, iconRight)
            else -> layoutZero(bottom - top, 0, iconLeft, iconRight)
        }
    }

    companion object
}

/*
 * Draws a horizontal bar split into coloured segments, one per value, each sized by its share of
 * the sum of all values and carrying an icon and a percentage label at its right end. The public
 * lists (values, colors and drawables) come from XML array attributes or from code, and each
 * setter rebuilds the segment list through layoutSegments. On every draw, onDraw resets each
 * segment's weight from values and widens the bar so all icons and labels fit. It then gives small
 * segments room by taking width from larger ones, and paints the segments in their original order.
 */
package com.zenrania.changers.view.shared

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.TextPaint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import androidx.core.content.ContextCompat
import com.zenrania.changers.R
import com.zenrania.commonclient.format.NumberFormatter
import kotlin.math.min

class ChallengeResultProgressBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : View(context, attrs, defStyle) {

    /**
     * Height of the coloured strip in pixels; init replaces it with the cpb_thickness attribute,
     * which also defaults to 10.
     */
    var thickness = 10f

    var values: List<Float> = emptyList()
        set(value) {
            field = value
            // Rebuilding here means segments exist only once colors and drawables also have enough
            // entries; in init the values array is set first, so the later setters and the final
            // call complete the list.
            layoutSegments()
        }

    var textPadding: Int = 5
        set(value) {
            field = value
            layoutSegments()
        }

    var drawables: List<Drawable?> = emptyList()
        set(value) {
            field = value
            layoutSegments()
        }

    var colors: List<Int> = emptyList()
        set(value) {
            field = value
            layoutSegments()
        }

    /**
     * weigth is mutable because onDraw raises or lowers it to fit labels; index keeps the position
     * in values, so the original order survives the sort by weight.
     */
    data class DrawInfo(val index: Int, var weigth: Float, val drawable: Drawable?, val text: String, val color: Int)
    private var drawInfos: MutableList<DrawInfo> = mutableListOf()

    /**
     * Sum of values; it divides every value to give weights and percentages, so [1, 3] gives
     * weights 0.25 and 0.75.
     */
    var total = 0f
    private var barWidth = 0
    private var barHeight = 0
    private var innerHeight = 0
    private var barTop = 0F
    private var barBottom = 0F
    private var segmentStart = 0F
    private var segmentEnd = 0F
    private var segmentBottom = 0
    private var segmentEndX = 0
    private var iconWidth = 0
    private var iconLeft = 0
    private var iconTop = 0
    private var labelHeight = 0F
    private var labelBaseline = 0F
    private var visibleCount = 0
    private var requiredWidth = 0
    private var textWidth = 0f
    private var scaledWidth = 0f
    private var minWidth = 0f

    var paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    var textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)

    /**
     * Fraction of the padded view width used for the bar before it is widened to the required
     * width.
     */
    var widthPercent = 1.0

    init {
        val progTypedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomProgressBar, defStyle, 0)
        val barsTypedArray = context.obtainStyledAttributes(attrs, R.styleable.ChallengeResultProgressBar, defStyle, 0)
        thickness = progTypedArray.getDimension(R.styleable.CustomProgressBar_cpb_thickness, 10f)
        if (barsTypedArray.hasValue(R.styleable.ChallengeResultProgressBar_crpb_values)) {
            val id = barsTypedArray.getResourceId(R.styleable.ChallengeResultProgressBar_crpb_values, 0)
            val typedArray = context.resources.obtainTypedArray(id)
            // Each array entry is a resource id that is resolved as a float resource, not read as
            // a literal number.
            values = buildList(10) {
                for (i in 0 until typedArray.length()) {
                    val prop = TypedValue()
                    resources.getValue(typedArray.getResourceId(i, 0), prop, true)
                    add(prop.float)
                }
            }
            typedArray.recycle()
        }
        if (barsTypedArray.hasValue(R.styleable.ChallengeResultProgressBar_crpb_colors)) {
            val id = barsTypedArray.getResourceId(R.styleable.ChallengeResultProgressBar_crpb_colors, 0)
            val typedArray = context.resources.obtainTypedArray(id)
            colors = buildList(10) {
                for (i in 0 until typedArray.length()) {
                    add(ContextCompat.getColor(context, typedArray.getResourceId(i, 0)))
                }
            }
            typedArray.recycle()
        }
        if (barsTypedArray.hasValue(R.styleable.ChallengeResultProgressBar_crpb_drawables)) {
            val id = barsTypedArray.getResourceId(R.styleable.ChallengeResultProgressBar_crpb_drawables, 0)
            val typedArray = context.resources.obtainTypedArray(id)
            drawables = buildList(10) {
                for (i in 0 until typedArray.length()) {
                    add(ContextCompat.getDrawable(context, typedArray.getResourceId(i, 0)))
                }
            }
            typedArray.recycle()
        }
        barsTypedArray.recycle()
        progTypedArray.recycle()
        layoutSegments()
    }

    private fun layoutSegments() {
        // If every value is zero, total is zero, each weight becomes NaN and the label is empty,
        // so no segment passes the weight > 0 checks in onDraw.
        drawInfos = ArrayList()
        total = 0f
        values.forEach { total += it }
        // drawables and colors are read by the same index, so each needs at least as many entries
        // as values; segments are built only once they do.
        if (drawables.size >= values.size && colors.size >= values.size)
        // The label is left empty when one segment holds the whole total, so a lone full bar shows
        // no "100%".
        values.forEachIndexed { i, value ->
            drawInfos.add(
                DrawInfo(i, value / total,
                drawables[i],
                "" + if (value / total < 1.0) NumberFormatter.formatWholeFloat(100* values[i] / total) + "%" else "", colors[i]),)
        }
        if (drawInfos.size > 1)
            // Ascending weight order lets onDraw enlarge the smallest segments first and take the
            // extra width from the larger ones that follow.
            drawInfos.sortWith(WeightComparator())

        // Set up text paint
        textPaint.textSize = ViewUtils.spToPx(context, 14).toFloat()
        textPaint.typeface = AppTypefaces.instance.condensedFont
        textPaint.color = ContextCompat.getColor(context, com.zenrania.changers.allianz.R.color.blue_fiord)
        // text metrics
        val metrics = textPaint.fontMetrics
        labelHeight = metrics.descent - metrics.ascent
    }

    /** Draw the bars. */
    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        barHeight = height - paddingTop - paddingBottom
        barWidth = ((width - paddingLeft - paddingRight) * widthPercent).toInt()

        requiredWidth = 0
        visibleCount = 0
        // Weights are recomputed from values because the normalisation below changes them and
        // would otherwise build up over repeated draws.
        drawInfos.forEach { it.weigth = values[it.index] / total }
        innerHeight = (barHeight - thickness).toInt()
        if (drawInfos.lastIndex >= 0) {
            for (i in 0..drawInfos.lastIndex) {
                val segment = drawInfos[i]
                if (segment.weigth > 0) {
                    // Icons are scaled to innerHeight and keep their aspect ratio: a 20x10
                    // drawable with innerHeight 40 needs 80 px.
                    requiredWidth += innerHeight * (segment.drawable?.intrinsicWidth ?: 0) / (segment.drawable?.intrinsicHeight ?: 1)
                    ++visibleCount
                }
            }
        }
        if (visibleCount > 1)
            // With more than one visible segment, each reserves room for a "99%" label plus
            // padding on both sides.
            requiredWidth += (visibleCount * (textPaint.measureText("99%") + textPadding*2)).toInt()
        if (barWidth < requiredWidth)
            // The bar can become wider than the view's content area when the icons and labels need
            // it.
            barWidth = requiredWidth

        // Normalize the segment weights if necessary
        if (drawInfos.lastIndex >= 0) {
            for (i in 0..drawInfos.lastIndex) {
                val segment = drawInfos[i]
                if (segment.weigth > 0) {
                    iconWidth = innerHeight * (segment.drawable?.intrinsicWidth ?: 0) / (segment.drawable?.intrinsicHeight ?: 1)
                    textWidth = textPaint.measureText(segment.text)
                    minWidth = (iconWidth + textWidth + textPadding * 2)
                    scaledWidth = barWidth * segment.weigth
                    // The last segment is never enlarged, because no later segment is left to give
                    // up the width.
                    if (minWidth > scaledWidth && i < drawInfos.lastIndex) {
                        // The excess is split evenly over the later segments: barWidth 400, weight
                        // 0.1 (40 px) and minWidth 70 give an excess of 30/400 = 0.075, so each of
                        // two later segments loses 0.0375.
                        val delta = (minWidth - scaledWidth) / barWidth / (drawInfos.lastIndex - i)
                        for (d in (i + 1)..drawInfos.lastIndex) {
                            // These weights are changed in place and reset from values at the
                            // start of each draw.
                            drawInfos[d].weigth -= delta
                        }
                        segment.weigth = minWidth / barWidth
                    }
                }
            }
        }

        barBottom = (paddingTop + barHeight).toFloat() // the bottom edge will always be at the same position
        barTop = barBottom - thickness // the height of the bar is fixed
        segmentStart = paddingLeft.toFloat() // the left edge of the first segment should be padded from the left

        // Segments are restored to the order of values for painting, and any whose weight is not
        // positive is skipped.
        drawInfos
            .sortedWith(IndexComparator())
            .filter { x -> x.weigth > 0 }
            .forEach { segment ->
                // compute segment rect
                segmentEnd = segmentStart + segment.weigth * barWidth
                // paint segment
                paint.color = segment.color
                canvas.drawRect(segmentStart, barTop, segmentEnd, barBottom, paint)

                // draw icon
                segmentEndX = segmentEnd.toInt()
                // The icon sits on the top edge of the strip and is innerHeight tall, so together
                // they fill the padded height.
                segmentBottom = (barBottom.toInt() - thickness.toInt())
                iconTop = segmentBottom - innerHeight
                iconWidth = innerHeight * (segment.drawable?.intrinsicWidth ?: 0) / (segment.drawable?.intrinsicHeight ?: 1)
                // The icon is right-aligned to the segment's end.
                iconLeft = segmentEndX - iconWidth
                // min picks whichever baseline is higher on screen, keeping the label above the
                // strip.
                labelBaseline = min(segmentBottom - textPadding.toFloat(), // on top of the progress bar (padded)
                    segmentBottom - // on top of the progress bar
                        (innerHeight - labelHeight) / 2 // centered vertically inside the icon
                )
                segment.drawable?.setBounds(iconLeft, iconTop, segmentEndX, segmentBottom)
                segment.drawable?.draw(canvas)

                // draw text (whole integer percents)
                val textWidth = textPaint.measureText(segment.text)
                // The label is placed to the left of the icon, separated from it by textPadding.
                canvas.drawText(segment.text, iconLeft - textWidth - textPadding, labelBaseline, textPaint)

                // slide segment start to the end for the next segment
                segmentStart = segmentEnd
            }
    }

    class IndexComparator<T> : Comparator<T> {
        override fun compare(p0: T, p1: T): Int {
            // The generic parameter is cast to DrawInfo, so this comparator works only on DrawInfo
            // lists.
            return compareValues((p0 as DrawInfo).index, (p1 as DrawInfo).index)
        }
    }

    class WeightComparator<T> : Comparator<T> {
        override fun compare(p0: T, p1: T): Int {
            // Sorts by the current weight, so its result depends on when it is called:
            // layoutSegments sorts by the initial weights.
            return compareValues((p0 as DrawInfo).weigth, (p1 as DrawInfo).weigth)
        }
    }
}

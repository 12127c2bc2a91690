/*
 * Moves its target along a quadratic Bézier curve from a start offset to an end offset. initialize
 * turns the four constructor values into pixel coordinates and builds the start, control and end
 * points. On each frame, applyTransformation evaluates the curve for x and y separately and writes
 * the result as a translation. The points stay null until initialize runs, so the framework must
 * call it before any frame is applied.
 */
package com.zenrania.changers.bezier

import android.graphics.PointF
import android.view.animation.Animation
import android.view.animation.Transformation

class BezierTranslateAnimation(
    private val startXValue: Float,
    private val endXValue: Float,
    private val startYValue: Float,
    private val endYValue: Float
) : Animation() {

    private var startX: Float = 0f
    private var endX: Float = 0f
    private var startY: Float = 0f
    private var endY: Float = 0f
    private var startPoint: PointF? = null
    private var controlPoint: PointF? = null
    private var endPoint: PointF? = null

    /**
     * None of these types is changed in this class, so resolveSize returns each constructor value
     * unchanged, as pixels.
     */
    private var startXType = ABSOLUTE
    private var endXType = ABSOLUTE
    private var startYType = ABSOLUTE
    private var endYType = ABSOLUTE

    // One coordinate of a quadratic Bézier curve at parameter time, rounded to whole pixels.
    private fun interpolate(time: Float, startPointCoord: Float, controlPointCoord: Float, endPointCoord: Float): Long {
        // Weights are (1-t)², 2(1-t)t and t². For example, t=0.5 with start 0, control 0 and end
        // 100 gives 0.25·0 + 0.5·0 + 0.25·100 = 25.
        val inverseProgress = 1f - time
        return Math.round(
            Math.pow(inverseProgress.toDouble(), 2.0) * startPointCoord +
                    2.0f * inverseProgress * time * controlPointCoord +
                    Math.pow(time.toDouble(), 2.0) * endPointCoord
        )
    }

    override fun applyTransformation(interpolatedTime: Float, transformation: Transformation) {
        val newX = interpolate(interpolatedTime, startPoint!!.x, controlPoint!!.x, endPoint!!.x).toFloat()
        val newY = interpolate(interpolatedTime, startPoint!!.y, controlPoint!!.y, endPoint!!.y).toFloat()
        // setTranslate replaces the whole matrix, so each frame holds the full offset from the
        // view's laid-out position and does not add to the previous frame.
        transformation.matrix.setTranslate(newX, newY)
    }

    override fun initialize(width: Int, height: Int, parentWidth: Int, parentHeight: Int) {
        super.initialize(width, height, parentWidth, parentHeight)
        startX = resolveSize(startXType, startXValue, width, parentWidth)
        endX = resolveSize(endXType, endXValue, width, parentWidth)
        startY = resolveSize(startYType, startYValue, height, parentHeight)
        endY = resolveSize(endYType, endYValue, height, parentHeight)
        // The points are rebuilt on every initialize, so a new size or restart recomputes the
        // path.
        startPoint = PointF(startX, startY)
        endPoint = PointF(endX, endY)
        // The control point bends the path: horizontal from the start, vertical at the end.
        controlPoint = PointF(startX, endY)
    }

}

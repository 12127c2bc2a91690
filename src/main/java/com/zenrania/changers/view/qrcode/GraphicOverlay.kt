package com.zenrania.changers.view.qrcode

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View

/**
 * View drawn over a camera preview. Graphics give coordinates in preview pixels, and the scale
 * factors that map them to view pixels are recomputed on every draw from the view size and the
 * size set in setCameraInfo.
 */
class GraphicOverlay(context: Context, attrs: AttributeSet) : View(context, attrs) {
    /**
     * Guards the graphics list and the camera info, which onDraw reads. postInvalidate lets add,
     * clear and setCameraInfo be called from any thread.
     */
    private val lock = Any()
    private var previewWidth = 0
    /**
     * Stays 1.0 until a draw happens with a nonzero preview size.
     */
    private var widthScaleFactor = 1.0f
    private var previewHeight = 0
    private var heightScaleFactor = 1.0f
    private var facing = 0
    private val graphics: MutableList<Graphic> = ArrayList()

    /**
     * Base class for a custom graphics object to be rendered within the graphic overlay. Subclass
     * this and implement the [Graphic.draw] method to define the graphics element. Add
     * instances to the overlay using [GraphicOverlay.add].
     */
    abstract class Graphic(private val overlay: GraphicOverlay) {
        /**
         * Draw the graphic on the supplied canvas. Drawing should use the following methods to convert
         * to view coordinates for the graphics that are drawn:
         *
         *  1. [Graphic.scaleX] and [Graphic.scaleY] adjust the size of the
         * supplied value from the preview scale to the view scale.
         *  1. [Graphic.translateX] and [Graphic.toViewY] adjust the coordinate
         * from the preview's coordinate system to the view coordinate system.
         *
         *
         * @param canvas drawing canvas
         */
        abstract fun draw(canvas: Canvas?)

        fun scaleX(horizontal: Float): Float {
            return horizontal * overlay.widthScaleFactor
        }

        fun scaleY(vertical: Float): Float {
            return vertical * overlay.heightScaleFactor
        }

        fun translateX(x: Float): Float {
            // facing 1 mirrors the x coordinate
            return if (overlay.facing == 1) {
                // Example: view width 1080, scale 1.5, x 100 gives 1080 - 150 = 930.
                overlay.width - scaleX(x)
            } else {
                scaleX(x)
            }
        }

        fun toViewY(y: Float): Float {
            return scaleY(y)
        }

    }

    /** Adds a graphic to the overlay.  */
    fun add(graphic: Graphic) {
        // Does not invalidate, so the graphic shows on the next redraw.
        synchronized(lock) { graphics.add(graphic) }
    }

    /** Removes all graphics from the overlay.  */
    fun clear() {
        synchronized(lock) { graphics.clear() }
        postInvalidate()
    }

    /**
     * Sets the camera attributes for size and facing direction, which informs how to transform image
     * coordinates later.
     */
    fun setCameraInfo(previewWidth: Int, previewHeight: Int, facing: Int) {
        synchronized(lock) {
            this.previewWidth = previewWidth
            this.previewHeight = previewHeight
            this.facing = facing
        }
        postInvalidate()
    }

    /** Draws the overlay with its associated graphic objects.  */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        synchronized(lock) {
            // A zero preview size would give infinite factors, so the previous factors are kept.
            if (previewWidth != 0 && previewHeight != 0) {
                // Example: view width 1080 over preview width 720 gives 1.5.
                widthScaleFactor = width.toFloat() / previewWidth
                heightScaleFactor = height.toFloat() / previewHeight
            }

            // Drawn inside the lock so the list cannot change while it is iterated.
            graphics.forEach { graphic -> graphic.draw(canvas) }
        }
    }

}

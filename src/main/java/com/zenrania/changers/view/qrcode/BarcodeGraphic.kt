/*
 * Draws a detected barcode's bounding box on the overlay canvas. The box is mapped from
 * camera-preview coordinates into view coordinates by the Graphic base helpers, which use the
 * overlay's scale factors and mirror x when the overlay's facing is 1. The stroke is green when
 * highlighted and white otherwise, and each draw logs the barcode's URL, or an empty string.
 */
package com.zenrania.changers.view.qrcode

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import com.zenrania.commonclient.format.AppLogger
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcode

/**
 * Graphic instance for rendering a barcode's bounding box within an associated graphic
 * overlay view.
 */
class BarcodeGraphic(
    overlay: GraphicOverlay,
    private val barcode: FirebaseVisionBarcode,
    private val highlighted: Boolean
) : GraphicOverlay.Graphic(overlay) {

    companion object

    private var boxPaint = Paint().apply {
        color = -0x1
        style = Paint.Style.STROKE
        strokeWidth = 4.0f
    }

    private var textPaint = Paint().apply {
        color = Color.WHITE
        textSize = 54.0f
    }

    private var urlPaint = Paint().apply {
        color = Color.GREEN
        textSize = 54.0f
    }

    override fun draw(canvas: Canvas?) {

        // Draws the bounding box around the Barcode.
        val rect = RectF(barcode.boundingBox)
        // Each edge is converted on its own, so with facing 1 left and right swap order: on a
        // 1000-wide view at scale 1, left 100 and right 300 become 900 and 700.
        rect.left = translateX(rect.left)
        rect.top = toViewY(rect.top)
        rect.right = translateX(rect.right)
        rect.bottom = toViewY(rect.bottom)

        val url = barcode.url?.url ?: ""

        AppLogger.logMessage(BarcodeGraphic::class.simpleName, "URL: $url")

        // The paints are changed in place, so the colour stays on this instance until the next
        // draw.
        if (highlighted) {
            boxPaint.color = Color.GREEN
            textPaint.color = Color.GREEN
        } else {
            boxPaint.color = Color.WHITE
            barcode.rawValue
        }

        // A null canvas draws nothing.
        canvas?.drawRect(rect, boxPaint)
    }


}

/*
 * Draws one bitmap stretched to fill the whole canvas. A null canvas draws nothing, and a null
 * overlay throws.
 */
package com.zenrania.changers.view.qrcode

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect

class BitmapGraphic(graphicOverlay: GraphicOverlay?, private val bitmap: Bitmap) : GraphicOverlay.Graphic(graphicOverlay!!) {
    override fun draw(canvas: Canvas?) {
        if (canvas != null) {
            canvas!!.drawBitmap(bitmap, null, Rect(0, 0,canvas!!.width, canvas!!.height), null)
        }
    }
}

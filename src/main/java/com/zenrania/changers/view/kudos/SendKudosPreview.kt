package com.zenrania.changers.view.kudos

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import coil.load
import com.sydalio.android.Sydalio
import com.zenrania.changers.binding.SendKudosPreviewBinding

/**
 * Each setter only schedules a redraw; getBitmapFromView snapshots whatever is currently drawn.
 */
class SendKudosPreview @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        ConstraintLayout(context, attrs, defStyleAttr) {

    var backgroundImage: String = ""
        set(value) {
            field = value
            refreshPreview()
        }

    var message: String = ""
        set(value) {
            field = value
            refreshPreview()
        }

    var recipientName: String = ""
        set(value) {
            field = value
            refreshPreview()
        }

    var recipientPicture: String = ""
        set(value) {
            field = value
            refreshPreview()
        }

    private val binding = SendKudosPreviewBinding.inflate(LayoutInflater.from(context), this, true)

    private val redraw = Runnable {
        binding.previewImage.load(backgroundImage)
        Sydalio.setText(binding.message, message)
        Sydalio.setText(binding.userName, recipientName)
        binding.avatar.setFallbackText(recipientName)
        binding.avatar.setImageUrl(recipientPicture)
    }

    // Coalesces rapid property changes into a single delayed redraw of the preview
    private fun refreshPreview() {
        // Before the view is attached, the post waits for the attach. Dropping this view's pending
        // redraw keeps only the latest. Example: four setters within 100 ms give one redraw
        // with the final values.
        removeCallbacks(redraw)
        postDelayed(redraw, 100)
    }

    init {
        setLayerType(LAYER_TYPE_NONE, null)
    }

    fun getBitmapFromView(): Bitmap {
        // A software layer makes draw() render into the bitmap's Canvas, and it stays set
        // afterwards. Width and height must be nonzero, so call this after layout.
        setLayerType(LAYER_TYPE_SOFTWARE, null)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        draw(canvas)
        return bitmap
    }
}

/*
 * Turns a raw NV21 camera frame into a Bitmap. The buffer is copied, compressed to JPEG at quality
 * 80 and decoded back. The result is then rotated by the frame's quarter-turn rotation and
 * mirrored horizontally unless facing is 0. FrameMetadata supplies the size, rotation and facing.
 * Any exception is logged, and null is returned.
 */
package com.zenrania.changers.view.qrcode

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.YuvImage
import com.zenrania.commonclient.format.AppLogger
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

object FrameConverter {
    // quality of image maximum 100
    private const val QUALITY = 80

    private fun rotateAndMirror(bitmap: Bitmap, rotation: Int, facing: Int): Bitmap {
        val matrix = Matrix()

        // rotation values 1, 2 and 3 are quarter turns
        when (rotation){
            1 -> matrix.postRotate(90f)
            3 -> matrix.postRotate(270f)
            2 -> matrix.postRotate(180f)
            else -> matrix.postRotate(0f)
        }

        // Mirroring is post-applied, so the flip happens after the rotation.
        if (facing == 0) {
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        }
        matrix.postScale(-1.0f, 1.0f) // mirror horizontally
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    fun convertToBitmap(data: ByteBuffer, metadata: FrameMetadata): Bitmap? {
        // Rewinding resets the position to 0, so the full buffer up to its limit is copied
        // whatever was read before.
        data.rewind()
        val bytes = ByteArray(data.limit())
        data.get(bytes, 0, bytes.size)
        try {
            // Width and height must match the buffer: a 640x480 NV21 frame needs 640*480*3/2 =
            // 460800 bytes.
            val yuvImage = YuvImage(bytes, ImageFormat.NV21, metadata.width, metadata.height, null)
            val out = ByteArrayOutputStream()
            yuvImage.compressToJpeg(Rect(0, 0, metadata.width, metadata.height), QUALITY, out)
            val bitmap = BitmapFactory.decodeByteArray(out.toByteArray(), 0, out.size())
            out.close()
            return rotateAndMirror(bitmap, metadata.rotation, metadata.facing)
        } catch (e: Exception) {
            AppLogger.logTagged("VisionProcessorBase", "Error: " + e.message)
        }
        return null
    }
}

/*
 * Drives the home screen's QR scanner from start to finish against a CommunityBackend that is
 * created and logged in before each test and stopped after it. The test opens the scanner from the
 * toolbar. It then hands the scanner synthetic camera preview frames built by frame(), which draws
 * a ZXing-encoded QR code into the luminance plane of an NV21 buffer. Success is read from the
 * backend's activity list, not from the UI.
 */
package com.zenrania.changers.view.qrcode

import android.hardware.Camera
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.zenrania.changers.allianz.R
import com.zenrania.changers.view.community.CommunityBackend
import com.zenrania.changers.view.community.CommunityBackend.Companion.idleUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Home's QR code scanner. */
@RunWith(RobolectricTestRunner::class)
class QrCodeFragmentTest {
    private lateinit var backend: CommunityBackend

    @Before
    fun logIn() {
        backend = CommunityBackend()
        backend.logIn("mia@examplecorp.example")
    }

    @After
    fun stop() = backend.stop()

    /** The camera's preview frame (NV21: the luminance plane first) of a QR code holding [text]. */
    private fun frame(camera: Camera, text: String): ByteArray {
        // The preview size comes from the camera parameters, so the caller must set it before
        // building a frame. At 320x240 the code is encoded to fill the whole 320 by 240 picture.
        val size = camera.parameters.previewSize
        val code = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height)
        // An NV21 buffer holds width*height luminance bytes followed by half as many chroma bytes,
        // so 320x240 gives 76800 + 38400 = 115200 bytes. The 0x80 fill leaves every chroma byte at
        // the neutral value, so the picture is grey-scale.
        val frame = ByteArray(size.width * size.height * 3 / 2) { 0x80.toByte() }
        for (y in 0 until size.height) for (x in 0 until size.width) {
            // A set module of the BitMatrix becomes a black pixel (0) and an unset one a white
            // pixel (0xff). Pixels are written row by row at index y*width+x, which only touches
            // the luminance plane.
            frame[y * size.width + x] = if (code[x, y]) 0 else 0xff.toByte()
        }
        return frame
    }

    @Test
    fun aScannedCodeBooksTheCustomActivityItNamesAfterAnUnknownOneIsRefused() {
        val home = CommunityBackend.openHome()
        home.findViewById<android.view.View>(R.id.toolbar_qrcode).performClick()
        var scanner: QrCodeScannerFragment? = null
        // The scanner is a child fragment tagged "contents" inside the fragment tagged with
        // QrCodeFragment's simple name. The loop keeps looking until both exist and the scanner's
        // view is created, so onPreviewFrame is never called on a fragment without a view.
        idleUntil { scanner = home.supportFragmentManager.findFragmentByTag(QrCodeFragment::class.simpleName)?.childFragmentManager?.findFragmentByTag("contents") as QrCodeScannerFragment?; scanner?.view != null }

        // The device's camera: its preview first shows a code the server doesn't know, then the seed's "Own cup".
        val camera = Camera.open()
        camera.parameters = camera.parameters.apply { setPreviewSize(320, 240) }
        scanner!!.onPreviewFrame(frame(camera, "NO-SUCH-CODE"), camera)
        val ownCup = frame(camera, "OWN-CUP-621")
        // The same frame is fed again on every pass until the QR fragment can no longer be found.
        // The test takes that removal as the sign that a code was accepted.
        idleUntil {
            scanner!!.onPreviewFrame(ownCup, camera)
            home.supportFragmentManager.findFragmentByTag(QrCodeFragment::class.simpleName) == null
        }

        // Only entries whose entity carries a custom_activity are counted. Expecting exactly one
        // id, 621, shows that the unknown code booked nothing and that the repeated frames booked
        // only once.
        val booked = backend.activitiesOf("mia@examplecorp.example").filter { it.getAsJsonObject("entity").has("custom_activity") }
        assertEquals(listOf(621), booked.map { it.getAsJsonObject("entity").getAsJsonObject("custom_activity").get("id").asInt })
    }
}

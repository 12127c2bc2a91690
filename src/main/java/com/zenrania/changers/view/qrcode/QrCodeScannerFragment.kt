package com.zenrania.changers.view.qrcode

import android.Manifest
import android.content.pm.PackageManager
import android.hardware.Camera
import android.os.Bundle
import android.view.LayoutInflater
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.google.zxing.BinaryBitmap
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.zenrania.changers.allianz.R
import com.zenrania.changers.domain.model.activity.CreateCustomActivityResponse
import com.zenrania.changers.domain.usecase.customactivity.AddCustomActivity
import com.zenrania.changers.errors.ErrorReporter
import com.zenrania.changers.service.sync.SyncTimestampStore
import com.zenrania.changers.view.shared.RepositoryProvider
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

/**
 * The scan tab of QrCodeFragment: shows the camera, reads the first QR code in view and logs the
 * custom activity whose token the code holds. Once it is logged, RefreshCallback lets the host
 * close the scanner and reload.
 */
class QrCodeScannerFragment : Hilt_QrCodeScannerFragment(), SurfaceHolder.Callback, Camera.PreviewCallback {

    interface RefreshCallback {
        fun onRefresh()
    }

    private var refreshCallback: RefreshCallback? = null
    private var camera: Camera? = null
    private var holder: SurfaceHolder? = null
    private val reader = QRCodeReader()

    /** Set once a code is read, so later frames are dropped while its activity is logged. */
    private val busy = AtomicBoolean(false)

    fun setRefreshCallback(callback: RefreshCallback) {
        refreshCallback = callback
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_qrcode_scanner, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<SurfaceView>(R.id.qrcodeScanner_preview).holder.addCallback(this)
    }

    private fun openCamera() {
        val holder = holder ?: return
        val context = context ?: return
        if (camera != null) return
        // Without the camera permission it is asked for; the preview starts once it is granted.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(arrayOf(Manifest.permission.CAMERA), CAMERA_REQUEST)
            return
        }
        camera = Camera.open()?.apply {
            setPreviewDisplay(holder)
            setPreviewCallback(this@QrCodeScannerFragment)
            startPreview()
        }
    }

    private fun releaseCamera() {
        camera?.apply {
            setPreviewCallback(null)
            stopPreview()
            release()
        }
        camera = null
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == CAMERA_REQUEST && grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
            openCamera()
        }
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        this.holder = holder
        openCamera()
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        this.holder = null
        releaseCamera()
    }

    /**
     * Preview frames come in the camera's default NV21 format, whose first width x height bytes are
     * the luminance plane the QR reader needs.
     */
    override fun onPreviewFrame(data: ByteArray?, camera: Camera) {
        if (data == null || busy.get()) return
        val size = camera.parameters.previewSize
        val token = try {
            reader.decode(BinaryBitmap(HybridBinarizer(
                PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false)))).text
        } catch (e: ReaderException) {
            return
        }
        if (!busy.compareAndSet(false, true)) return
        AddCustomActivity(
            token,
            RepositoryProvider.instance.provideActivityCacheRepository(),
            lifecycleScope,
            CoroutineScope(Dispatchers.IO),
            SyncTimestampStore,
            object : AddCustomActivity.ActivityCallback {
                override fun onSuccess(createCustomActivityResponse: CreateCustomActivityResponse) {
                    refreshCallback?.onRefresh()
                }

                // A failed code is reported and scanning goes on.
                override fun onError(error: Throwable) {
                    ErrorReporter.instance.handleThrowable(error)
                    busy.set(false)
                }
            },
            null
        ).perform()
    }

    override fun onDestroyView() {
        releaseCamera()
        super.onDestroyView()
    }

    private companion object {
        const val CAMERA_REQUEST = 0x51
    }
}

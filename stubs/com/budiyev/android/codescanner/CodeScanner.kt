// Stand-in for budiyev code-scanner (not served here): no camera; decode(text), or CodeScannerView.showCode, hands it a scanned code.
package com.budiyev.android.codescanner

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result

/**
 * Scans only while the preview runs (startPreview until releaseResources). In SINGLE mode the
 * preview stops after one decoded code, in PREVIEW mode nothing is decoded. Callbacks run on the
 * main looper. There is no camera picture, so scannerView stays empty.
 */
class CodeScanner(private val context: Context, scannerView: CodeScannerView) {

    var camera: Int = CAMERA_BACK
    var formats: List<BarcodeFormat> = ALL_FORMATS
    var autoFocusMode: AutoFocusMode = AutoFocusMode.SAFE
    var scanMode: ScanMode = ScanMode.SINGLE
    var isAutoFocusEnabled: Boolean = true
    var isFlashEnabled: Boolean = false
    var decodeCallback: DecodeCallback? = null
    var errorCallback: ErrorCallback? = null

    var isPreviewActive: Boolean = false
        private set

    /**
     * Decode and error callbacks are posted to the main looper here; the library calls them on a
     * background thread, so apps using it switch to the UI thread themselves.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    init {
        scannerView.codeScanner = this
    }

    /** Opening the camera needs the CAMERA permission; without it errorCallback gets the failure. */
    fun startPreview() {
        if (context.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            val error = SecurityException("Camera permission not granted")
            mainHandler.post { errorCallback?.onError(error) }
            return
        }
        isPreviewActive = true
    }

    fun releaseResources() {
        isPreviewActive = false
    }

    /** What the camera would read: delivered when the preview runs and format is one of formats. */
    fun decode(text: String, format: BarcodeFormat = BarcodeFormat.QR_CODE) {
        if (!isPreviewActive || scanMode == ScanMode.PREVIEW || format !in formats) return
        if (scanMode == ScanMode.SINGLE) isPreviewActive = false
        val result = Result(text, null, null, format)
        mainHandler.post { decodeCallback?.onDecoded(result) }
    }

    companion object {
        const val CAMERA_BACK = -1

        @JvmField
        val ALL_FORMATS: List<BarcodeFormat> = BarcodeFormat.values().toList()
    }
}

enum class AutoFocusMode { SAFE, CONTINUOUS }

enum class ScanMode { SINGLE, CONTINUOUS, PREVIEW }

fun interface DecodeCallback {
    fun onDecoded(result: Result)
}

fun interface ErrorCallback {
    fun onError(error: Throwable)
}

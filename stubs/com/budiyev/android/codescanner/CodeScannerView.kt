// Stand-in for budiyev code-scanner (not served here): the view the preview would fill.
package com.budiyev.android.codescanner

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.google.zxing.BarcodeFormat

/**
 * Draws no viewfinder frame or mask, unlike the library's view.
 */
class CodeScannerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    /** The scanner built on this view, as the library links them. */
    internal var codeScanner: CodeScanner? = null

    /** The camera sees [text]: the scanner on this view decodes it as it would a camera frame. */
    fun showCode(text: String, format: BarcodeFormat = BarcodeFormat.QR_CODE) {
        codeScanner?.decode(text, format)
    }
}

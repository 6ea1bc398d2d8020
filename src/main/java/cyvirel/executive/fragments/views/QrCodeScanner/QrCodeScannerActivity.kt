/*
 * Scans a code with the back camera and turns the decoded text into a device registration,
 * choosing one of two flows by whether the launching intent carries a DATA extra. With that extra,
 * a serial number is cut out of the text and sent with the raw text and order id in one LocoNov
 * request. Without it, the text must be "name,password": the credentials are stored, a register
 * request is sent, and its success triggers a connect-and-save request that reuses them. Results
 * arrive as one-shot events on three LiveData streams observed in onCreate. Success returns
 * RESULT_OK with DATA=1 and the device din; cancelling after a failed connect returns DATA=2.
 */
package cyvirel.executive.fragments.views.QrCodeScanner

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import com.budiyev.android.codescanner.AutoFocusMode
import com.budiyev.android.codescanner.CodeScanner
import com.budiyev.android.codescanner.CodeScannerView
import com.budiyev.android.codescanner.DecodeCallback
import com.budiyev.android.codescanner.ErrorCallback
import com.budiyev.android.codescanner.ScanMode
import cyvirel.executive.R
import cyvirel.executive.base.BaseActivity
import cyvirel.executive.fragments.views.QrCodeScanner.obdscan.LocoObdScan
import cyvirel.executive.fragments.views.QrCodeScanner.obdscan.ObdScan
import cyvirel.executive.network.BaseViewModel
import cyvirel.executive.network.ServerResponse
import cyvirel.executive.state.ResultState
import cyvirel.executive.utils.AppENUM
import cyvirel.executive.utils.CommonUtils
import cyvirel.executive.utils.EventObserver
import org.koin.androidx.viewmodel.ext.android.getViewModel

class QrCodeScannerActivity : BaseActivity<BaseViewModel>() {

    /**
     * Both lateinit fields are assigned in initQr, so onResume, showProgressBar and the observers
     * depend on initQr having run in onCreate.
     */
    private lateinit var codeScanner: CodeScanner
    private lateinit var progressDialog: ProgressDialog

    /**
     * Resolved through Koin on first access only; the viewModel override exposes it with the
     * narrower QrCodeeViewModel type the observers need.
     */
    private val viewModelLazy: Lazy<QrCodeeViewModel> =
        kotlin.lazy { getViewModel(QrCodeeViewModel::class) }

    override val viewModel: QrCodeeViewModel get() {
        return viewModelLazy.value
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // initQr runs first so codeScanner and progressDialog exist before any observer event or
        // the onResume that follows.
        initQr()
        observeLiveData()
    }

    private fun hitApi() {
        val params = HashMap<String, Any?>()
        // The value is null when the intent has no extras or no order_id, and it is sent as null.
        params["order_id"] = intent.extras?.getString("order_id")
        viewModel.hitRegisterDevice(params)
    }

    private fun hitLocoNovApi(rawtext: String, serialNo: String) {
        val orderId = intent.extras?.getString("order_id")
        val data = LocoObdScan().apply {
            // The serial may be an empty string when the scanned text held none.
            device_id = serialNo
            order_id = orderId
            raw_text = rawtext
        }
        viewModel.hitLocoNovRegisterDevice(data)
    }

    /**
     * Filled only by a scan that splits into exactly two comma parts, then sent as did and pwd by
     * every connect-and-save call, retries included.
     */
    private var userName: String = ""
    private var userPassword: String = ""

    private fun observeLiveData() {
        // Register step: on failure the spinner is cleared and the screen closes with a toast; on
        // success control chains into the connect step.
        viewModel.getRegisterDeviceToken().observe(this, EventObserver {
            when (it) {
                is ResultState.Failure -> {
                    progressDialog.dismiss()
                    finish()
                    CommonUtils.showToast(this, it.errorMessage)
                }
                is ResultState.Success -> {
                    hitConnectAndSaveData()
                }
            }
        })

        // LocoNov step: on success the din from the ObdScan payload goes back to the caller.
        viewModel.getLoconovRegisterDevice().observe(this, EventObserver {
            when (it) {
                is ResultState.Failure -> {
                    progressDialog.dismiss()
                    finish()
                    CommonUtils.showToast(this, it.errorMessage)
                }
                is ResultState.Success -> {
                    (it.data as? ServerResponse<*>)?.also { serverResponse ->
                        val data = (serverResponse.data as? ObdScan)
                        CommonUtils.showToast(
                            this@QrCodeScannerActivity,
                            getString(R.string.text_device_connected)
                        )
                        val intent = Intent()
                        intent.putExtra(AppENUM.DATA, 1)
                        // din is null when the payload is not an ObdScan.
                        intent.putExtra(AppENUM.OBD_DIN, data?.din)
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                    }
                }
            }
        })

        viewModel.getConnectAndSaveData().observe(this, EventObserver {
            // Dismissed before branching so both outcomes clear the spinner; a failure here keeps
            // the screen open and offers a retry.
            progressDialog.dismiss()
            when (it) {
                is ResultState.Failure -> {
                    showAlertDialog(it.errorMessage)
                }
                is ResultState.Success -> {
                    (it.data as? ServerResponse<*>)?.also { serverResponse ->
                        val data = (serverResponse.data as? ObdScan)
                        CommonUtils.showToast(
                            this@QrCodeScannerActivity,
                            getString(R.string.text_device_connected)
                        )
                        val intent = Intent()
                        intent.putExtra(AppENUM.DATA, 1)
                        intent.putExtra(AppENUM.OBD_DIN, data?.din)
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                    }
                }
            }

        })
    }

    /**
     * Not cancelable, so the user must choose retry or cancel.
     */
    private fun showAlertDialog(errorMessage: String) {
        val builder = AlertDialog.Builder(this)
        builder.setMessage(errorMessage)
        builder.setCancelable(false)

        builder.setPositiveButton(R.string.retry) { _, _ ->
            hitConnectAndSaveData()

        }

// Display a negative button on alert dialog
        builder.setNegativeButton(R.string.cancel) { _, _ ->
            val intent = Intent()
            // DATA=2 marks a user cancel, while DATA=1 marks a connected device; both use
            // RESULT_OK, so callers must read DATA to tell them apart.
            intent.putExtra(AppENUM.DATA, 2)
            setResult(Activity.RESULT_OK, intent)
            finish()

        }
        builder.show()
    }

    private fun hitConnectAndSaveData() {
        // On the path from register success the spinner is already showing, and showProgressBar's
        // isShowing check keeps it from being set up twice.
        showProgressBar()
        val params = HashMap<String,Any?>()
        params["order_id"] = intent.extras?.getString("order_id")
        params["pwd"] = userPassword
        params["did"] = userName
        viewModel.hitConnectAndSaveData(params)
    }

    private fun showProgressBar() {
        if (!progressDialog.isShowing) {
            progressDialog.apply {
                setCancelable(false)
                setMessage(getString(R.string.text_please_wait))
                setProgressStyle(ProgressDialog.STYLE_SPINNER)
            }
            progressDialog.show()
        }
    }

    private fun initQr() {
        // findViewById needs the layout containing scanner_view already in place.
        codeScanner = CodeScanner(this, findViewById(R.id.scanner_view))
        progressDialog = ProgressDialog(this)
        codeScanner.apply {
            camera = CodeScanner.CAMERA_BACK // or CAMERA_FRONT or specific camera id
            formats = CodeScanner.ALL_FORMATS // list of type BarcodeFormat, ALL_FORMATS by default

            autoFocusMode = AutoFocusMode.SAFE // or CONTINUOUS
            // In SINGLE mode the preview stops after one decode; tapping the scanner view restarts
            // it.
            scanMode = ScanMode.SINGLE // or CONTINUOUS or PREVIEW
            isAutoFocusEnabled = true // Whether to enable auto focus or not
            isFlashEnabled = false // Whether to enable flash or not

            // Callbacks
            decodeCallback = DecodeCallback {
                // The decode callback can arrive off the main thread; UI and view-model work is
                // moved onto it.
                runOnUiThread {
                    val result = it.text
                    if (!result.isNullOrEmpty()) {
                        // A non-empty DATA extra selects the OBD flow; otherwise the text is read
                        // as credentials.
                        val type = intent.extras?.getString(AppENUM.DATA)
                        if (!type.isNullOrEmpty()) {
                            if (result.contains("Serial No")) {
                                var list = result.trim().split(":")
                                // E.g. "A:B:Serial No. 123" splits into three parts; part 2 "
                                // Serial No. 123" loses "Serial No." and trims to "123".
                                val serial = list.getOrNull(2)?.replace("Serial No.", "") ?: ""
                                if (serial.isNotEmpty())
                                    hitLocoNovApi(result, serial.trim())
                                else
                                    hitLocoNovApi(result, "")
                            } else if (result.contains("DEVICE ID", true)) {
                                var list = result.trim().split(":")
                                // E.g. "a:b:c:d:DEVICE ID 77" gives part 4 "DEVICE ID 77", leaving
                                // "77". The contains check ignores case but the replace does not,
                                // and when nothing remains no request is sent.
                                val serial = list.getOrNull(4)?.replace("DEVICE ID", "") ?: ""
                                if (serial.isNotEmpty())
                                    hitLocoNovApi(result, serial.trim())
                            } else {
                                hitLocoNovApi(result, "")
                            }

                        } else {
                            // E.g. "user,secret" gives two parts; a password containing a comma
                            // yields three parts and the problem toast instead.
                            var list = result.trim().split(",")
                            if (list.size == 2) {
                                userName = list[0]
                                userPassword = list[1]
                                //hit api
                                showProgressBar()
                                hitApi()
                            } else
                                CommonUtils.showToast(
                                    this@QrCodeScannerActivity,
                                    getString(R.string.text_problem_qr_code), true
                                )
                        }
                    }
                }

            }

            // Camera start-up failures surface only as a long toast.
            errorCallback = ErrorCallback {
                runOnUiThread {
                    Toast.makeText(
                        this@QrCodeScannerActivity, "Camera initialization error: ${it.message}",
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
            findViewById<CodeScannerView>(R.id.scanner_view).setOnClickListener {
                codeScanner.startPreview()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Restarts the preview every time the activity returns to the foreground.
        codeScanner.startPreview()
    }

    override fun onPause() {
        // Releases the camera before the activity is paused so it is not held in the background.
        codeScanner.releaseResources()
        super.onPause()
    }

    override fun getLayout(): Int {
        return R.layout.activity_qr_code_scanner
    }
}

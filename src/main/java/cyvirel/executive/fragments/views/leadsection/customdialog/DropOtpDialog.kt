/*
 * Reads the order id from the arguments to show it, then waits for Verify. A four-character OTP
 * shows the progress bar and goes to inventoryViewModel. The observer registered in onViewCreated
 * hides the bar on every result. Success sends the result and closes the dialog, while failure
 * leaves it open for another try.
 */
package cyvirel.executive.fragments.views.leadsection.customdialog

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.appcompat.widget.AppCompatTextView
import cyvirel.executive.R
import cyvirel.executive.fragments.viewmodel.InventoryViewModel
import cyvirel.executive.state.ResultState
import cyvirel.executive.utils.CommonUtils
import cyvirel.executive.utils.EventObserver
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Checks the drop OTP the customer gives when the car is delivered ("order_id" argument names
 * the order). A match is reported to targetFragment as RESULT_OK with the "order_id" extra.
 */
class DropOtpDialog : AppCompatDialogFragment(), View.OnClickListener {

  private val inventoryViewModel by viewModel<InventoryViewModel>()
  private var orderId: String? = null

  /**
   * Runs each time the dialog comes to the front. It stretches the window to full width with its
   * height fitted to the content, and clears the window background so the layout's own background
   * shows.
   */
  override fun onResume() {
    val params = dialog!!.window!!.attributes
    params.width = ViewGroup.LayoutParams.MATCH_PARENT
    params.height = ViewGroup.LayoutParams.WRAP_CONTENT
    dialog?.window?.attributes = params
    dialog?.window?.setBackgroundDrawableResource(R.color.transparent)
    super.onResume()
  }

  override fun onCreateView(
    inflater: LayoutInflater, container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(R.layout.drop_otp_dialog, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    orderId = arguments?.getString("order_id")
    // With no order id the label keeps its layout text, and the result extra is null.
    orderId?.let {
      requireView().findViewById<TextView>(R.id.tvDropOrderId).text = getString(R.string.order_id_of, it)
    }
    requireView().findViewById<AppCompatTextView>(R.id.tvCancel).setOnClickListener(this)
    requireView().findViewById<AppCompatTextView>(R.id.tvVerifyOtp).setOnClickListener(this)
    setObserver()
  }

  private fun setObserver() {
    inventoryViewModel.getDropOtpLiveData().observe(viewLifecycleOwner, EventObserver {
      requireView().findViewById<ProgressBar>(R.id.pbDropOtp).visibility = View.GONE
      when (it) {
        is ResultState.Success -> {
          targetFragment?.onActivityResult(
            targetRequestCode,
            Activity.RESULT_OK,
            Intent().putExtra("order_id", orderId)
          )
          dismiss()
        }
        is ResultState.Failure -> {
          // A failure without a message falls back to the generic invalid-OTP text, so the toast
          // always has words.
          CommonUtils.showToast(activity, it.errorMessage.ifEmpty { getString(R.string.invalidOtp) })
        }
        else -> {}
      }
    })
  }

  override fun onClick(v: View?) {
    when (v?.id) {
      R.id.tvCancel -> dismiss()
      R.id.tvVerifyOtp -> {
        val otp = requireView().findViewById<EditText>(R.id.etDropOtp).text.toString().trim()
        // Length is counted after trimming, so " 1234 " passes and "123" is rejected locally
        // without a request.
        if (otp.length == 4) {
          requireView().findViewById<ProgressBar>(R.id.pbDropOtp).visibility = View.VISIBLE
          // Only the OTP is sent; orderId is used just for the label and the result extra.
          inventoryViewModel.verifyDropOtp(otp)
        } else {
          CommonUtils.showToast(activity, getString(R.string.invalidOtp))
        }
      }
    }
  }
}

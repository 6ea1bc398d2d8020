/*
 * Takes its message from the arguments when the view is created and closes on OK. onResume resizes
 * the window each time the dialog returns to the front.
 */
package cyvirel.executive.fragments.views.leadsection.customdialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.appcompat.widget.AppCompatTextView
import cyvirel.executive.R
import cyvirel.executive.utils.AppENUM

/**
 * Shows why a payment call failed: the server message arrives under AppENUM.DATA.
 */
class PaymentFailureMessageDialog : AppCompatDialogFragment(), View.OnClickListener {

  override fun onResume() {
    // Full width, height fitted to the content, and a transparent window background so only the
    // layout's own shape shows.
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
    return inflater.inflate(R.layout.payment_failure_message_dialog, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // Read once, so the text does not change while the dialog is open.
    requireView().findViewById<TextView>(R.id.tvFailureMessage).text =
      arguments?.getString(AppENUM.DATA)
    requireView().findViewById<AppCompatTextView>(R.id.tvOk).setOnClickListener(this)
  }

  override fun onClick(v: View?) {
    when (v?.id) {
      // Only the OK view is wired, so any other id falls through with no effect.
      R.id.tvOk -> dismiss()
    }
  }
}
